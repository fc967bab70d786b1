/*
 * Checks that the Hibernate type EnumIntValPersistType, configured with the enum class name,
 * stores a StructureCompType as its integer value and reads it back. The test builds a throwaway
 * in-memory H2 database with the schema generated from Part. It saves one row with a value and one
 * row without, then reads both rows back.
 */
package com.XXX.base.hibernate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.XXX.data.model.StructureCompType;
import javax.persistence.Entity;
import javax.persistence.Id;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;
import org.hibernate.cfg.Configuration;
import org.junit.Test;

public class EnumIntValPersistTypeTest {

    @Entity(name = "Part")
    public static class Part {
        @Id
        Integer id;
        @Type(type = "com.XXX.base.hibernate.EnumIntValPersistType", parameters = {
                @Parameter(name = "enumClz", value = "com.XXX.data.model.StructureCompType")})
        StructureCompType comp;
    }

    @Test
    public void keepsEnumAsInt() {
        SessionFactory sf = new Configuration().addAnnotatedClass(Part.class)
                .setProperty("hibernate.connection.url", "jdbc:h2:mem:enum")
                .setProperty("hibernate.dialect", "org.hibernate.dialect.H2Dialect")
                .setProperty("hibernate.hbm2ddl.auto", "create").buildSessionFactory();
        try (Session s = sf.openSession()) {
            s.beginTransaction();
            Part p = new Part();
            p.id = 1;
            p.comp = StructureCompType.STEEL_BEAM;
            s.save(p);
            p = new Part();
            p.id = 2;
            s.save(p);
            // The flush writes both rows, and the clear empties the session cache, so the gets
            // below really load from the database.
            s.flush();
            s.clear();
            // The raw column must come back as an Integer equal to 101 for this boxed comparison
            // to hold.
            assertEquals(101, s.createSQLQuery("select comp from Part where id = 1").uniqueResult());
            assertEquals(StructureCompType.STEEL_BEAM, s.get(Part.class, 1).comp);
            assertNull(s.get(Part.class, 2).comp);
        } finally {
            sf.close();
        }
    }
}
