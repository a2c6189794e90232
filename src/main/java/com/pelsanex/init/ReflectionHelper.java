package com.pelsanex.init;

import java.lang.reflect.Field;

import com.pelsanex.pay.mobile.iapppaysecservice.utils.Logger;

/**
 * 反射工具：给对象的（可能是私有的、继承来的）字段赋值。
 */
public class ReflectionHelper {

	public static void setFieldValue(Object target, String fieldName, Object value) {
		Class<?> cls = target.getClass();
		while (cls != null) {
			try {
				Field field = cls.getDeclaredField(fieldName);
				field.setAccessible(true);
				field.set(target, value);
				return;
			} catch (NoSuchFieldException e) {
				cls = cls.getSuperclass();
			} catch (Exception e) {
				Logger.e("setFieldValue " + fieldName + ": " + e.toString());
				return;
			}
		}
		Logger.e("setFieldValue: no field " + fieldName);
	}
}
