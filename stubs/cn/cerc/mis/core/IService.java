// Stand-in for the framework's service marker: public methods (IHandle, DataRow|DataSet) -> DataSet
// are reached through ServiceSign by name.
package cn.cerc.mis.core;

public interface IService {
}
