/*
 * A contract for an enum that can turn its constants into a list of EnumDictionary items.
 */
package com.XXX.base.constant;

import java.util.List;

/**
 * 枚举转换为字典项
 */
public interface IEnumToDictionary {

    List<EnumDictionary> toDictionary();
}
