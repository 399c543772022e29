/*
 * Tests the DBManager singleton on a plain Application, so none of the app's own startup runs.
 * Each test re-inits the singleton with the Robolectric context. Rows are MultiSpeedResult objects
 * holding only a test id and a download figure. The paging test traces getList, which walks from
 * newest to oldest with the last seen test id as cursor and -1 for the first page, including how
 * it treats a row whose test id is 0.
 */
package cn.veltanix.netmaster.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.veltanix.netmaster.entity.MultiSpeedResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Locale;

/** The family test's history store: newest first, paged by test id, bad rows dropped. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DBManagerTest {

    private DBManager manager;

    @Before
    public void setUp() {
        manager = DBManager.getInstance();
        manager.init(RuntimeEnvironment.getApplication());
    }

    private static MultiSpeedResult result(long testId, double download) {
        MultiSpeedResult result = new MultiSpeedResult();
        result.testId = testId;
        result.localDownload = download;
        return result;
    }

    @Test
    public void emptyStoreGivesNull() {
        assertNull(manager.getList(-1L, 20));
    }

    @Test
    public void pagesNewestFirstAndDropsRowsWithoutTestId() {
        for (long id = 1; id <= 5; id++) {
            // Ids 1000 to 5000 with downloads 1 to 5, then a row with id 0 inserted last, which
            // makes it the newest.
            manager.insertResult(result(id * 1000, id));
        }
        manager.insertResult(result(0, 99));

        // The page of 3 is the id-0 row, 5000 and 4000; dropping the id-0 row leaves 5000 and
        // 4000.
        List<MultiSpeedResult> first = manager.getList(-1L, 3);
        // the newest row has no test id and is dropped after the limit
        assertEquals(2, first.size());
        assertEquals(5000, first.get(0).testId);
        assertEquals(5.0, first.get(0).localDownload, 0);

        // the row without a test id matches every later page too and takes a place in each
        List<MultiSpeedResult> next = manager.getList(first.get(1).testId, 3);
        // Trace: from cursor 4000 the page is the id-0 row, 3000 and 2000, and two are kept. From
        // 2000 it is the id-0 row and 1000. From 1000 only the id-0 row remains, which gives an
        // empty list rather than null.
        assertEquals(2, next.size());
        assertEquals(3000, next.get(0).testId);
        assertEquals(2000, next.get(1).testId);
        assertEquals(1000, manager.getList(2000, 3).get(0).testId);
        assertTrue(manager.getList(1000, 3).isEmpty());
        // A limit of 0 gives null, the same as an empty store.
        assertNull(manager.getList(-1L, 0));
    }

    @Test
    public void listsUnderALocaleWithOtherDigits() {
        manager.insertResult(result(1000, 1));
        Locale saved = Locale.getDefault();
        // Persian for Iran formats numbers with its own digits. The default locale is restored in
        // finally so later tests in the same JVM run with the original one.
        Locale.setDefault(Locale.forLanguageTag("fa-IR"));
        try {
            assertEquals(1, manager.getList(-1L, 20).size());
        } finally {
            Locale.setDefault(saved);
        }
    }
}
