package com.XXX.base.hibernate;

/**
 * 可持久化为整数的枚举，EnumIntValPersistType 通过反射调用这两个方法
 */
public interface EnumPersistable<T> {

    /**
     * 持久化的整数值
     */
    Integer getPersistVal();

    /**
     * 由持久化的整数值得到枚举
     */
    T getEnumVal(Integer persistVal);
}
