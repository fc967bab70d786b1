/*
 * A mutable bean for one dictionary item built from an enum constant; every property has a plain
 * getter and setter with no checks, so any of them may be null until it is set.
 */
package com.XXX.base.constant;

/**
 * 由枚举生成的字典项
 * enumVal holds the enum constant that the item was made from, typed as Enum<?> (its callers are
 * enums).
 */
public class EnumDictionary {

    private Integer id;

    private Integer no;

    private String name;

    private DictionaryType type;

    private Integer sort;

    /**
     * The wildcard lets one item class hold a constant of any enum, so callers must cast it back
     * to their own enum type.
     */
    private Enum<?> enumVal;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getNo() {
        return no;
    }

    public void setNo(Integer no) {
        this.no = no;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public DictionaryType getType() {
        return type;
    }

    public void setType(DictionaryType type) {
        this.type = type;
    }

    public Integer getSort() {
        return sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public Enum<?> getEnumVal() {
        return enumVal;
    }

    public void setEnumVal(Enum<?> enumVal) {
        this.enumVal = enumVal;
    }
}
