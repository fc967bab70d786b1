/*
 * Defines the dictionary categories, each with a persisted integer value, a description and an
 * optional enum class whose constants belong to that category. Two static blocks build shared
 * lookup maps when the class loads. `allTypes` maps each persisted value to its constant, and
 * `getEnumVal` uses it to turn a stored number back into a constant. `parent` records which
 * category sits under which.
 */
package com.XXX.base.constant;

import com.XXX.base.hibernate.EnumPersistable;
import com.XXX.data.model.StructureCompType;
import com.XXX.data.model.steel.ScanMode;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.persistence.Transient;

/**
 * 字典类型(所有字典并不一定都有对应的枚举)
 */
public enum DictionaryType  implements Serializable,
        EnumPersistable<DictionaryType> {

    PROJECT_TYPE(1,"工程类型",null),
    COMPANY_TYPE(2,"公司类型",CompanyType.class),
    CERTIFICATION_TYPE(3,"证书类型",null),
    PLANT_TYPE(4,"职务类型",null),
    EDUBACKGROUND_TYPE(5, "学历类型", null),
    PROFESSIANAL_TYPE(6,"职称",null),

    DETECTION_GOAL(10, "检测目的",null),
    DETECTION_TYPE(11, "检测类型",DetectionType.class),
    DETECTION_METHOD(12, "检测方法",DetectionMethod.class),
    DETECTION_BASIS(13, "检测依据",null),
    DETECTION_STANDARD(14, "检测标准",null),
    DEVICE_STATUS(15, "设备状态",null),
    DEVICE_TYPE(16, "设备类型",null),

    /**
     * These values are 101 and 102. `StructureCompType.toDictionary` multiplies 102 by 1000 to
     * build its dictionary ids.
     */
    SCAN_MODE(100 + 1, "扫描类型", ScanMode.class),
    STRUCTURE_COMPTYPE(100 + 2,"组件类型", StructureCompType.class);


    @Transient
    public static Map<Integer, DictionaryType> allTypes = null;


    static {
        // The LinkedHashMap keeps declaration order, so iterating `allTypes` yields values 1, 2,
        // 3, 4, 5, 6, 10 through 16, then 101 and 102. If two constants shared a value, the later
        // one would replace the earlier.
        allTypes = new LinkedHashMap<Integer, DictionaryType>();

        // Every type is registered, with or without a related enum class.
        for (DictionaryType type : DictionaryType.values()) {
           allTypes.put(type.val, type);
        }
    }

    @Transient
    public static Map<DictionaryType, DictionaryType> parent = null;

    static {
        // Only three links exist. A method sits under a type, and a basis or standard sits under a
        // method. For any other category, `parent.get` returns null.
        parent = new HashMap<DictionaryType, DictionaryType>();

        parent.put(DETECTION_METHOD, DETECTION_TYPE);
        parent.put(DETECTION_BASIS, DETECTION_METHOD);
        parent.put(DETECTION_STANDARD, DETECTION_METHOD);
    }



    private Integer val = null;
    private String desc = null;
    private Class relatedEnumClz = null;

    private DictionaryType(Integer val, String desc,Class enumClz) {
        this.val = val;
        this.desc = desc;
        this.relatedEnumClz = enumClz;
    }

    public String getDesc() {
        return desc;
    }


    @Override
    public DictionaryType getEnumVal (Integer persistVal){
        // The receiver is not used; the lookup goes only through the static map. A number with no
        // category, such as 7, returns null.
        return DictionaryType.allTypes.get(persistVal);
    }

    @Override
    public Integer getPersistVal() {
        return this.val;
    }

    public Integer getVal() {
        return val;
    }

    public void setVal(Integer val) {
        this.val = val;
    }


    public Class getRelatedEnumClz() {
        return relatedEnumClz;
    }

    public void setRelatedEnumClz(Class relatedEnumClz) {
        this.relatedEnumClz = relatedEnumClz;
    }
}
