/*
 * Hibernate `UserType` that stores an enum property in one INTEGER column. `setParameterValues`
 * must run first. It loads the enum class named by the `enumClz` parameter, keeps its first
 * constant, and finds the enum's public `getPersistVal()` and `getEnumVal(Integer)` methods by
 * reflection. On read, `nullSafeGet` turns the column's number into a constant by calling
 * `getEnumVal` on that kept constant. On write, `nullSafeSet` binds `getPersistVal()` of the
 * value, or SQL null. Values are treated as immutable, so every copy-related method hands back the
 * same instance.
 */
package com.XXX.base.hibernate;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Properties;

import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SessionImplementor;
import org.hibernate.usertype.ParameterizedType;
import org.hibernate.usertype.UserType;
import org.springframework.util.ObjectUtils;

/**
 * 用于枚举值的持久化
 * 枚举对象需实现以下方法：
 * public Integer getPersistVal() ;
 * public EnumXXX getEnumVal (Integer persistVal) ;
 * 实体类上，配置：@Type(type="<本类全名>",
 * parameters={@org.hibernate.annotations.Parameter(name="enumClz",value="<枚举类全名>")})
 * private EnumXXX attriForPersistance;
 */
public class EnumIntValPersistType implements UserType,
        ParameterizedType, Serializable {

    private static final long serialVersionUID = 799117432044878783L;

    private Class<Enum<?>> enumClz = null;
    /**
     * `getEnumVal` is an instance method, so reads need some constant as the receiver. The first
     * one is used, and any would do for lookups that ignore `this`.
     */
    private Object enumObj = null ;
    private Method methodOfGetPersistVal =null ;
    private Method methodOfGetEnumVal =null ;
    public EnumIntValPersistType() {
    }

    public void setParameterValues(Properties properties) {
        if(properties!=null){
            try {
                // The checked lookup failures caught below are rethrown as `HibernateException`,
                // so a bad class name or a missing method fails at mapping setup rather than on
                // first use. An enum with no constants makes the `[0]` index throw.
                this.enumClz = (Class<Enum<?>>) Class.forName(properties.getProperty("enumClz"));
                this.enumObj = enumClz.getEnumConstants()[0] ;

                methodOfGetPersistVal = enumClz.getMethod("getPersistVal");
                // `getMethod` only finds public methods whose parameter types match exactly. A
                // `getEnumVal(int)` declared with a primitive parameter would not be found.
                methodOfGetEnumVal = enumClz.getMethod("getEnumVal",Integer.class);
            } catch (ClassNotFoundException e) {
                throw new HibernateException(e);
            } catch (SecurityException e) {
                throw new HibernateException(e);
            } catch (NoSuchMethodException e) {
                throw new HibernateException(e);
            }
        }
    }

    public Object assemble(Serializable cached, Object owner) throws HibernateException {
        return deepCopy(cached);
    }

    public Serializable disassemble(Object value) throws HibernateException {
        Object copy = deepCopy(value);
        if (copy instanceof Serializable) {
            return (Serializable) copy;
        }
        return (Serializable) copy;
    }

    public boolean equals(Object x, Object y) throws HibernateException {
        return ObjectUtils.nullSafeEquals(x, y);
    }

    public int hashCode(Object x) throws HibernateException {
        return x.hashCode();
    }

    public Object nullSafeGet(ResultSet resultSet, String[] names, SessionImplementor session, Object owner)
            throws HibernateException, SQLException {
        Integer persistVal = resultSet.getInt(names[0]);
        // getInt yields 0 for SQL NULL, so the null check alone never triggers
        if(persistVal!=null && !resultSet.wasNull()){
            try {
                // Whatever `getEnumVal` returns is returned as is. For `DictionaryType`, an
                // unknown number such as 7 gives null. For `StructureCompType`, an unknown number
                // such as 50 gives `OTHER`.
                return this.methodOfGetEnumVal.invoke(this.enumObj,persistVal);
            } catch (IllegalArgumentException e) {
                // Reflection failures are only printed. Control then reaches `return null`, so the
                // property loads as null instead of aborting the read.
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void nullSafeSet(PreparedStatement statement, Object value, int index, SessionImplementor session)
            throws HibernateException, SQLException {
        if (value != null) {
            try {
                // The persisted value is unboxed into the statement. If the reflective call fails,
                // the exception is printed and nothing is bound at this index.
                statement.setInt(index, (Integer) this.methodOfGetPersistVal.invoke(value));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } else {
            // A null property is written as SQL null through `setObject`.
            statement.setObject(index, null);
        }
    }

    public Object replace(Object original, Object target, Object owner) throws HibernateException {
        return deepCopy(original);
    }

    public Class returnedClass() {
        return enumClz;
    }

    public Object deepCopy(Object value) throws HibernateException {
        // Enum constants are shared singletons, so returning the same instance is enough.
        // `assemble`, `disassemble` and `replace` all depend on this.
        return value;
    }

    public boolean isMutable() {
        return false;
    }

    public int[] sqlTypes() {
        // One INTEGER column, which is why `nullSafeGet` reads only `names[0]`.
        return new int[] { Types.INTEGER };
    }

}
