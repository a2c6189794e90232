/*
 * Declares a grouped key-value configuration store in which boolean and String values can be set,
 * read with a fallback default, deleted by key, or dropped by whole group.
 */
package com.baidu.opengame.sdk.utils;

/*
 * 配置文件接口类
 */
public interface IConfig {
	public void setValue(String group, String key, boolean value);

	public void setValue(String group, String key, String value);

	public boolean getValue(String group, String key, boolean defValue);

	public String getValue(String group, String key, String defValue);

	public void deleteValue(String group, String key);

	public void removeGroup(String group);
}
