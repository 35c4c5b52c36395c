/*
 * Tests the core query parts one at a time. QueryPageBuffer pages handler rows through a bounded
 * queue and reports read errors, and BoundedPageQueue enforces its capacity and poll timeouts.
 * ProcedureParametersQuery turns SchemaEntry metadata into parameter rows, CancellableRowSink
 * stops on cancel and forwards job status, and QueryOptions clones. Each test builds its own
 * CoreConnection, so the tests share no connection state.
 */
package PelvaRia;

import static org.junit.Assert.*;

import java.sql.Types;
import java.util.*;
import org.junit.Test;

public class CorePartsTest {
    /**
     * Settings come as alternating name, value pairs, and each name is lowercased before it is
     * stored. An odd number of arguments makes the final settings[i + 1] read run past the array.
     */
    private static CoreConnection core(String... settings) throws Exception {
        Hashtable<String, Object> s = new Hashtable<String, Object>();
        for (int i = 0; i < settings.length; i += 2) s.put(settings[i].toLowerCase(), settings[i + 1]);
        return new CoreConnection("test", "", s);
    }

    /**
     * Every buffer reads the same object name, which the handler asserts on. rowLimit is passed
     * through unchanged: the tests use -1 for no limit and 3 for a filtered read.
     */
    private static QueryPageBuffer buffer(CoreConnection core, ResultHandler handler, int rowLimit) throws Exception {
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("objectName", "jobid=1/part-0.csv");
        return new QueryPageBuffer(new QueryAnalyzer(), new ConnectionConfig(core), new Connection(core, new PropertyBag(), null, "t"),
                params, handler, new QueryRequest("SELECT n FROM t", QueryOptions.defaultOptions), new Object(), rowLimit);
    }

    @Test
    public void pageBufferPagesRowsThroughBoundedQueue() throws Exception {
        ResultHandler rows = new ResultHandler() {
            @Override
            public PropertyBag[] handle(Connection cxn, PropertyBag props) {
                assertEquals("jobid=1/part-0.csv", props.getValue("objectName"));
                // The row count comes from the "limit" property, capped at 25. A negative limit
                // gives 25 rows. For example, limit 3 gives 3 rows, while limit -1 gives min(25,
                // -1) = -1, which becomes 25.
                int n = Math.min(25, StringUtils.parseInt(props.getValue("limit"), 25));
                PropertyBag[] out = new PropertyBag[n < 0 ? 25 : n];
                for (int i = 0; i < out.length; i++) {
                    out[i] = new PropertyBag();
                    out[i].setValue("n", "" + i);
                }
                return out;
            }
        };
        // 25 rows, 10 a page (the default fetch size), at most 2 pages queued at a time
        QueryPageBuffer b = buffer(core("PageBufferMaxPages", "2"), rows, -1);
        List<Integer> sizes = new ArrayList<Integer>();
        List<String> values = new ArrayList<String>();
        // Recording each page's size and every row's value checks both how the rows are split and
        // their order across pages: 25 rows at 10 a page give 10, 10, 5.
        while (b.next()) {
            sizes.add(b.getCurrentPage().getRowCount());
            for (PropertyBag r : b.getCurrentPage().getRows()) values.add(r.getValue("n"));
        }
        assertEquals(Arrays.asList(10, 10, 5), sizes);
        assertEquals("0", values.get(0));
        assertEquals("24", values.get(24));
        // Once exhausted, next() keeps returning false. Metadata, the result file and the null
        // error can still be read until close().
        assertFalse(b.next());
        assertEquals("n", b.getMetadata().getColumns()[0].getName());
        assertEquals("jobid=1/part-0.csv", b.getResultFile());
        assertNull(b.getError());
        b.close();

        // the row filter limits the rows read
        b = buffer(core(), rows, 3);
        assertTrue(b.next());
        assertEquals(3, b.getCurrentPage().getRowCount());
        assertFalse(b.next());
    }

    @Test
    public void pageBufferReportsReadErrorAndQueueTimesOut() throws Exception {
        ConnectorException fail = new ConnectorException("404", "no such object");
        // The handler's exception does not escape next(). The first call returns false, and
        // getError() hands back the very same instance.
        QueryPageBuffer b = buffer(core("Timeout", "0"), new ResultHandler() {
            @Override
            public PropertyBag[] handle(Connection cxn, PropertyBag props) throws ConnectorException {
                throw fail;
            }
        }, -1);
        assertFalse(b.next());
        assertSame(fail, b.getError());

        // With capacity 1, the second offer is refused while the first page is still queued.
        // poll(0) returns that page at once, and poll(50) on the empty queue waits before
        // returning null. The 45 ms bound leaves slack for timer granularity. After close(),
        // poll(-1) returns null instead of blocking.
        BoundedPageQueue q = new BoundedPageQueue(1, null);
        assertTrue(q.offer(new ResultPage(new ArrayList<PropertyBag>())));
        assertFalse(q.offer(new ResultPage(new ArrayList<PropertyBag>())));
        assertNotNull(q.poll(0));
        long start = System.currentTimeMillis();
        assertNull(q.poll(50));
        assertTrue(System.currentTimeMillis() - start >= 45);
        q.close();
        assertNull(q.poll(-1));
    }

    /**
     * A stub with one procedure and three parameters. The fourth constructor arguments 1, 4 and 5
     * come back as the modes IN, OUT and null in the expected rows.
     */
    static class Meta implements SchemaEntry.Metadata {
        public ProcedureInfo[] getProcedures(String catalog, String pattern) {
            return new ProcedureInfo[] { new ProcedureInfo("GetJobs") };
        }

        public ParameterInfo[] getProcedureParameters(String catalog, String schema, String proc) {
            return new ParameterInfo[] { new ParameterInfo(proc, "Name", 1, 1, Types.VARCHAR, "varchar", 50, 0, 0),
                    new ParameterInfo(proc, "Count", 2, 4, Types.INTEGER, "integer", 4, 10, 0),
                    new ParameterInfo(proc, "Ret", 3, 5, Types.DECIMAL, "decimal", 0, 12, 2) };
        }
    }

    @Test
    public void procedureParametersFromMetadata() throws Exception {
        // This schema's procedure listing throws, yet the query still yields the s1 rows, so a
        // failing schema is skipped rather than ending the query.
        SchemaEntry broken = new SchemaEntry("bad", new Meta() {
            @Override
            public ProcedureInfo[] getProcedures(String catalog, String pattern) {
                throw new IllegalStateException("down");
            }
        });
        QueryResult r = new ProcedureParametersQuery(new SchemaQueryContext(core(), null, new ColumnInfo[0],
                Arrays.asList(broken, new SchemaEntry("s1", new Meta()))), null).executeQuery();
        // Only varchar gets its length: 50 characters and 150 octets (50 × 3), with "(50)" in its
        // DTD_IDENTIFIER. The numeric parameters get a precision instead, and their identifiers
        // carry no size.
        String[][] expected = { { "s1", "GetJobs", "1", "IN", "Name", "50", "150", null, "varchar(50)" },
                { "s1", "GetJobs", "2", "OUT", "Count", null, null, "10", "integer" },
                { "s1", "GetJobs", "3", null, "Ret", null, null, "12", "decimal" } };
        String[] cols = { "SPECIFIC_SCHEMA", "SPECIFIC_NAME", "ORDINAL_POSITION", "PARAMETER_MODE", "PARAMETER_NAME",
                "CHARACTER_MAXIMUM_LENGTH", "CHARACTER_OCTET_LENGTH", "NUMERIC_PRECISION", "DTD_IDENTIFIER" };
        for (String[] row : expected) {
            assertTrue(r.next());
            for (int c = 0; c < cols.length; c++) assertEquals(cols[c], row[c], r.getObject(cols[c]));
        }
        assertFalse(r.next());

        // a named procedure is looked up in every schema, without listing procedures
        r = new ProcedureParametersQuery(new SchemaQueryContext(null, "Other", new ColumnInfo[0],
                Arrays.asList(broken, new SchemaEntry("s1", new Meta()))), null).executeQuery();
        int n = 0;
        while (r.next()) {
            assertEquals("Other", r.getObject("SPECIFIC_NAME"));
            n++;
        }
        // Six rows are 2 schemas × 3 parameters. The broken schema contributes too, because its
        // failing procedure listing is never called.
        assertEquals(6, n);
    }

    @Test
    public void cancellableSinkStopsOnCancelAndReportsStatus() throws Exception {
        List<PropertyBag> got = new ArrayList<PropertyBag>();
        // Rows reach the list only while a cancel checker reports running. No checker, or a
        // cancelled monitor, drops them, so only the middle row arrives.
        CancellableRowSink sink = new CancellableRowSink(got::add);
        sink.onRow(new PropertyBag());
        assertEquals(0, got.size()); // no monitor: not running
        JobMonitor monitor = new JobMonitor();
        sink.setCancelChecker(monitor);
        sink.onRow(new PropertyBag());
        monitor.cancel();
        sink.onRow(new PropertyBag());
        assertEquals(1, got.size());

        List<Object> seen = new ArrayList<Object>();
        sink.setProgressListener(new ProgressListener() {
            public void reportProgress(int percent, String description) {
            }

            public void onProgress(String message, boolean first, long elapsedMs, String progress, String detail) {
                seen.addAll(Arrays.asList(message, first, elapsedMs, progress));
            }
        });
        // The listener receives the message, first = true, the elapsed time 300 as a long, and "5
        // rows" built from the value 5.
        sink.onJobStatus("running", "", 1, 5, 9, 300, null, null, null, 0);
        assertEquals(Arrays.asList("running", true, 300L, "5 rows"), seen);
    }

    @Test
    public void clonesOfOptions() throws Exception {
        // The clone is a separate object with the default join types. Both timeouts, 150000 and
        // 30, read back unchanged, so setTimeout neither clamps nor converts them.
        QueryOptions o = (QueryOptions) QueryOptions.defaultOptions.clone();
        assertNotSame(QueryOptions.defaultOptions, o);
        assertEquals(Arrays.asList(JoinKind.INNER, JoinKind.RIGHT), o.getJoinTypes());
        o.setTimeout(150000);
        assertEquals(150000, o.getTimeout());
        o.setTimeout(30);
        assertEquals(30, o.getTimeout());
    }
}
