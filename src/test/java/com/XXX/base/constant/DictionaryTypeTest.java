/*
 * Pins two DictionaryType lookups: getEnumVal by number, called on one constant, and the static
 * parent map.
 */
package com.XXX.base.constant;

import static com.XXX.base.constant.DictionaryType.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class DictionaryTypeTest {

    @Test
    public void findsTypeAndParent() {
        assertEquals(DEVICE_TYPE, PROJECT_TYPE.getEnumVal(16));
        assertEquals(DETECTION_METHOD, PROJECT_TYPE.getEnumVal(12));
        // An unknown number gives null rather than an exception, and a top-level type has no entry
        // in the parent map.
        assertNull(PROJECT_TYPE.getEnumVal(99));
        assertEquals(DETECTION_TYPE, parent.get(DETECTION_METHOD));
        assertEquals(DETECTION_METHOD, parent.get(DETECTION_BASIS));
        assertEquals(DETECTION_METHOD, parent.get(DETECTION_STANDARD));
        assertNull(parent.get(DETECTION_TYPE));
    }
}
