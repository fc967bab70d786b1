/*
 * Lists structural component types, each with a number and a display name. Cast-in-place and
 * precast kinds are numbered 0 to 9, and steel kinds from 100. A static map from number to
 * constant backs `valueOf(Integer)`, and that lookup serves as `getEnumVal` for the reflective
 * persistence type. Unknown numbers fall back to `OTHER`. `toDictionary` exports each constant as
 * a one-entry dictionary list under `DictionaryType.STRUCTURE_COMPTYPE`. `getEnumByName` maps a
 * display name back to a constant.
 */
package com.XXX.data.model;

import com.XXX.base.constant.DictionaryType;
import com.XXX.base.constant.EnumDictionary;
import com.XXX.base.constant.IEnumToDictionary;
import com.XXX.base.hibernate.EnumPersistable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public enum StructureCompType implements IEnumToDictionary, EnumPersistable<StructureCompType> {
	CAST_PLATE(0, "现浇板"), 
	CAST_WALL(1, "现浇墙"), 
	CAST_BEAM(2, "现浇梁"), 
	CAST_PILLAR(3, "现浇柱"), 
	PRECAST_PLATE(4, "预制板"), 
	PRECAST_WALL(5, "预制墙"), 
	PRECAST_BEAM(6, "预制梁"), 
	PRECAST_PILLAR(7, "预制柱"),
	PRECAST_FRAME(8, "预制桁架"), 
	OTHER(9, "其他"),
	// 钢结构构件编号统一为从100起
	STEEL_PLATE(100, "板"),
	STEEL_BEAM(101, "梁"),
	STEEL_PILLAR(102, "柱"),
	STEEL_WALL(103, "墙");


	/**
	 * Static initializers run in textual order after the constants are created. This map therefore
	 * exists before the static block below fills it.
	 */
	private static Map<Integer, StructureCompType> allTypes = new LinkedHashMap<Integer, StructureCompType>();
	
	private Integer no;

	private String name;

	static {
		for (StructureCompType type : StructureCompType.values()) {
			allTypes.put(type.no, type);
		}
	}

	private StructureCompType(int no, String name) {
		this.no = no;
		this.name = name;
	}

	/**
	 * This overloads the built-in `valueOf(String)`. A String argument still resolves a constant
	 * by its name, while an Integer resolves it by its number.
	 */
	public static StructureCompType valueOf(Integer persistVal) {
		// The static block has normally filled the map already. This refill only runs if the map
		// is empty at call time.
		if (allTypes.isEmpty()) {
			for (StructureCompType type : StructureCompType.values()) {
				allTypes.put(type.no, type);
			}
		}
		if (allTypes.containsKey(persistVal))
			return allTypes.get(persistVal);
		// Any number without a constant, such as 50, and a null argument both yield `OTHER`
		// instead of null.
		return OTHER;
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

	@Override
	public List<EnumDictionary> toDictionary() {
		List<EnumDictionary> dics = new ArrayList<>();
		EnumDictionary dic = new EnumDictionary();
		// `STRUCTURE_COMPTYPE` has value 102, so `CAST_PLATE` gets id 102000 and `STEEL_BEAM` gets
		// 102 × 1000 + 101 = 102101. Ids stay distinct only while every number is below 1000.
		dic.setId(DictionaryType.STRUCTURE_COMPTYPE.getVal() * 1000 + no);
		dic.setNo(no);
		dic.setName(name);
		dic.setType(DictionaryType.STRUCTURE_COMPTYPE);
		// The sort key is the declaration position, not the number. `STEEL_PLATE` sorts as 10 even
		// though its number is 100.
		dic.setSort(this.ordinal());
		dic.setEnumVal(this);
		dics.add(dic);
		return dics;
	}

	@Override
	public StructureCompType getEnumVal(Integer persistVal) {
		return StructureCompType.valueOf(persistVal);
	}

	/**
	 * 根据名称获得对应的构件类型(仅现浇与预制类型)
	 * @param targetName 构件类型名称
	 * @return 匹配的构件类型，无匹配时返回OTHER
	 */
	public static StructureCompType getEnumByName(String targetName) {
		// Names are compared with `equals` on the constant's name, so a null argument matches
		// nothing and returns `OTHER`. Steel names and `OTHER`'s own name are not checked, so they
		// also return `OTHER`.
		if (CAST_PLATE.getName().equals(targetName)) {
			return CAST_PLATE;
		} else if (CAST_WALL.getName().equals(targetName)) {
			return CAST_WALL;
		} else if (CAST_BEAM.getName().equals(targetName)) {
			return CAST_BEAM;
		} else if (CAST_PILLAR.getName().equals(targetName)) {
			return CAST_PILLAR;
		} else if (PRECAST_PLATE.getName().equals(targetName)) {
			return PRECAST_PLATE;
		} else if (PRECAST_WALL.getName().equals(targetName)) {
			return PRECAST_WALL;
		} else if (PRECAST_BEAM.getName().equals(targetName)) {
			return PRECAST_BEAM;
		} else if (PRECAST_PILLAR.getName().equals(targetName)) {
			return PRECAST_PILLAR;
		} else if (PRECAST_FRAME.getName().equals(targetName)) {
			return PRECAST_FRAME;
		}
		return OTHER;
	}

	@Override
	public Integer getPersistVal() {
		return no;
	}

}
