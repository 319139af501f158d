// Stand-in for the framework's entity cache levels; this replacement reads entities from the
// database at every level.
package cn.cerc.db.core;

public enum CacheLevelEnum {
    Disabled, Redis
}
