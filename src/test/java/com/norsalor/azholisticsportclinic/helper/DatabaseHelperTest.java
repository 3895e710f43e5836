/*
 * Checks DatabaseHelper under Robolectric. Each test opens a helper on the test application,
 * writes rows with insertItems from parallel column and value lists, reads them back through the
 * single-row and many-row queries, and closes the helper. The first test shows that
 * getArrayHashRecord gives an empty map when there are no rows and the first inserted row
 * otherwise, and that updateAllItems changes every row. The second shows that lipometry ids and
 * weights sort and filter as numbers.
 */
package com.norsalor.azholisticsportclinic.helper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Test
    public void recordIsTheFirstRowOrAnEmptyMap() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // The others table is expected to start empty here, so the single-record query gives an
        // empty map rather than null.
        assertTrue(db.getArrayHashRecord("SELECT * FROM others").isEmpty());
        for (String field : new String[] {"trainer_fullname", "exercise_guide"}) {
            db.insertItems("others", new ArrayList<>(Arrays.asList("others_field", "others_value")),
                    new ArrayList<>(Arrays.asList(field, field + " value")));
        }
        HashMap<String, String> first = db.getArrayHashRecord("SELECT * FROM others");
        assertEquals("trainer_fullname", first.get("others_field"));
        assertEquals("trainer_fullname value", first.get("others_value"));
        // With no condition, updateAllItems sets others_value on both inserted rows, hence the
        // count of 2 below.
        db.updateAllItems("others", new ArrayList<>(Arrays.asList("others_value")), new ArrayList<>(Arrays.asList("x")));
        assertEquals(2, db.getArrayHashRecords("SELECT * FROM others WHERE others_value = 'x'").size());
        db.close();
    }

    @Test
    public void lipometryIdsAndValuesCompareAsNumbers() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // As numbers the ids run 9, 10, 11, 100, so once the zero weight of id 11 is filtered out
        // the weights read 80, 9.5, 79.1. Sorted as text, the order would be 10, 100, 11, 9,
        // giving 9.5, 79.1, 80 instead.
        String[][] rows = {{"10", "9.5"}, {"9", "80"}, {"11", "0"}, {"100", "79.1"}};
        for (String[] row : rows) {
            db.insertItems("`customer_lipometry`", new ArrayList<>(Arrays.asList("customer_lipometry_id", "customer_lipometry_baros")),
                    new ArrayList<>(Arrays.asList(row)));
        }
        // the weight chart's query
        ArrayList<HashMap<String, String>> points = db.getArrayHashRecords(
                "SELECT customer_lipometry_datetime,customer_lipometry_baros FROM customer_lipometry WHERE customer_lipometry_baros > 0 ORDER BY customer_lipometry_id");
        assertEquals(3, points.size());
        assertEquals("80", points.get(0).get("customer_lipometry_baros"));
        assertEquals("9.5", points.get(1).get("customer_lipometry_baros"));
        assertEquals("79.1", points.get(2).get("customer_lipometry_baros"));
        db.close();
    }
}
