// Stand-in for the framework's entity with no fields, for services that take or give no body.
package cn.cerc.mis.ado;

public class EmptyEntity extends CustomEntity {
}
