package PelvaRia;

import static org.junit.Assert.*;

import java.io.*;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import org.junit.Test;

public class LibraryPartsTest {
    private static byte[] b(String s) { return s.getBytes(StandardCharsets.ISO_8859_1); }

    private static String s(byte[] b) { return new String(b, StandardCharsets.UTF_8); }

    /** A LogWriter holder collecting "level message" lines. */
    public static class Lines extends ArrayList<String> {
        public void writeLog(int level, String message) { add(level + " " + message); }
    }

    /** Feeds a segment's elements to a segment walker as tags: "Value" per component, "" for an empty one. */
    private static void elements(X12Walker seg, String segment, String componentSeparator) {
        String[] f = segment.split("\\*", -1);
        for (int i = 1; i < f.length; i++) {
            X12Walker e = seg.transition(f[0] + i);
            for (String c : f[i].split(componentSeparator, -1)) {
                X12Walker v = e.transition(c.isEmpty() ? "" : "Value");
                v.value = c;
                v.finish();
            }
            e.finish();
        }
    }

    @Test
    public void x12WalkerBuildsTheSegmentsOfAnInterchange() {
        String isa = "ISA*00*          *00*          *ZZ*SENDER         *ZZ*RECEIVER       *240101*1200*^*00501*000000001*0*P*:";
        String[] segs = (isa + "~GS*HC*SENDER*RECEIVER*20240101*1200*1*X*005010X222A1~ST*837*0001~CLM*A37*100***11:B:1:~").split("~");
        X12Walker root = new X12Walker();
        root.init(root, new TagSet());
        X12Walker ic = root.transition("X12");
        X12Walker s = ic.transition("ISA");
        elements(s, segs[0], "~"); // ISA elements have no components
        s.finish();
        assertEquals("/Interchange*" + isa.substring(4), root.output.toString());

        X12Walker gs = ic.transition("FunctionalGroup"), g = gs.transition("");
        s = g.transition("GS");
        elements(s, segs[1], ":");
        s.finish();
        assertEquals("/FunctionalGroup*" + segs[1].substring(3), gs.output.toString());

        X12Walker t = g.transition("TransactionSet").transition("");
        X12Walker seg = t.transition("Segment");
        s = seg.transition("");
        X12Walker text = s.transition("Text");
        text.value = "CLM";
        text.finish();
        elements(s, segs[3], ":");
        s.finish();
        assertEquals("CLM*A37*100***11:B:1", seg.output.toString()); // trailing empty component dropped

        // A name under an empty value (states 29, 31, 32): the element still joins its segment.
        s = seg.transition("");
        X12Walker e = s.transition("REF1"), empty = e.transition("");
        empty.transition("Name").finish();
        empty.finish();
        e.finish();
        s.finish();
        assertEquals(1, seg.output.size());

        X12Walker def = ic.transition("Meta"), una = def.transition("UNA");
        una.value = ":+.? '";
        una.finish();
        assertEquals('+', def.unaConfig.elementSeparator);
        def = ic.transition("Meta");
        una = def.transition("UNA");
        una.value = ":+";
        una.finish();
        assertNull(def.unaConfig);
    }

    @Test
    public void mllpListenerReceivesFramesOverLoopback() throws Exception {
        try (MllpListener listener = new MllpListener(true, 5, null);
             Socket client = new Socket(InetAddress.getLoopbackAddress(), listener.getPort())) {
            client.setSoTimeout(5000);
            InputStream replies = client.getInputStream();
            client.getOutputStream().write(b("xy\u000bMSH|A\u001c\r\u000bMSH|B\u001c\r"));
            assertEquals("MSH|A", s(listener.nextMessage(5000)));
            assertEquals("MSH|B", s(listener.nextMessage(5000)));
            byte[] ack = { 0x0B, 0x06, 0x1C, 0x0D };
            assertArrayEquals(ack, replies.readNBytes(4));
            assertArrayEquals(ack, replies.readNBytes(4));

            client.getOutputStream().write(b("\u000bMSH|C\u001cZ")); // no EOL after the end block
            assertEquals("MSH|C", s(listener.nextMessage(5000)));
            assertArrayEquals(new byte[] { 0x0B, 0x15, 0x1C, 0x0D }, replies.readNBytes(4));
            List<String> errors = listener.getErrors();
            assertTrue(errors.get(0), errors.get(0).startsWith("671: ") && errors.get(0).endsWith("(HexEncoded Data: 7879)."));
            assertTrue(errors.get(1), errors.get(1).contains("EOL character was not received"));
        }
    }

    @Test
    public void ldapAttributeFormatsGuidAndSid() {
        DirectoryConnection ldap = new DirectoryConnection(3, true, true);
        byte[] guid = { 0x78, 0x56, 0x34, 0x12, 0x34, 0x12, 0x78, 0x56, (byte) 0x9A, (byte) 0xBC, (byte) 0xDE, (byte) 0xF0, 0x12, 0x34, 0x56, 0x78 };
        assertEquals("12345678-1234-5678-9abc-def012345678", s(new LdapAttribute(ldap, "objectGUID", guid, 0).getDecodedBytes()));
        ByteBuffer sid = ByteBuffer.allocate(28).order(ByteOrder.LITTLE_ENDIAN).put(new byte[] { 1, 5, 0, 0, 0, 0, 0, 5 });
        sid.putInt(21).putInt(-1).putInt(2).putInt(3).putInt(500);
        assertEquals("S-1-5-21-4294967295-2-3-500", s(new LdapAttribute(ldap, "objectSid", sid.array(), 0).getDecodedBytes()));
        // A GUID of the wrong length, or no connection: the raw bytes.
        byte[] shortGuid = Arrays.copyOf(guid, 15);
        assertSame(shortGuid, new LdapAttribute(ldap, "objectGUID", shortGuid, 0).getDecodedBytes());
        assertSame(guid, new LdapAttribute("objectGUID", guid, 0).getDecodedBytes());
    }

    @Test
    public void propertyTableModelServesRowsAndCells() {
        PropertyList list = new PropertyList();
        list.add(new PropertyEntry.Predefined("Timeout", "Seconds to wait"), "30");
        list.add(new PropertyEntry.UserDefined("Custom", "Your own"), "x");
        PropertyTableModel model = new PropertyTableModel(list, () -> 3); // a blank row to add one
        List<String> help = new ArrayList<>();
        model.setListener((editable, text) -> help.add(editable + " " + text));
        assertEquals(3, model.getRowCount());
        assertTrue(model.isCellEditable(0, 1));
        assertTrue(model.isCellEditable(1, 0));
        assertFalse(model.isCellEditable(1, 1));
        assertFalse(model.isCellEditable(2, 1));
        assertEquals(Arrays.asList("false Seconds to wait", "true Your own", "true Your own"), help);
        model.setValueAt("60", 0, 1);
        assertEquals("60", model.getValueAt(0, 1).toString());
        assertEquals("Timeout", model.getValueAt(0, 0).toString());
        model.setValueAt("Renamed", 1, 0);
        assertEquals("Renamed", model.getValueAt(1, 0).toString());
    }

    private static List<Object> values(DataBlock block) {
        List<Object> out = new ArrayList<>();
        for (Iterator it = block.iterator(); it.hasNext(); )
            out.add(((Pack) it.next()).getValue());
        return out;
    }

    @Test
    public void repeatingBlockYieldsABlockPerRepeat() {
        RepeatingBlock block = new RepeatingBlock(false, "items", null, new int[0], new int[0]);
        block.addPack(new SequenceablePack("order1"));
        block.addPack(new RepeatingPack(new SequenceablePack("a"), new SequenceablePack("b")));
        assertEquals(Arrays.asList("order1", "a"), values(block.nextBlock(true)));
        assertEquals(Arrays.asList("order1", "b"), values(block.nextBlock(false)));
        assertNull(block.nextBlock(false));

        // A shorter repeating pack ends the extent, and the scratch entries of its block go invalid.
        block.addPack(new RepeatingPack(new SequenceablePack("x")));
        assertEquals(Arrays.asList("order1", "a", "x"), values(block.nextBlock(true)));
        assertNull(block.nextBlock(false));
        RepeatingBlock plain = new RepeatingBlock(false, "plain", block, null, null);
        ScratchArea scratch = new ScratchArea();
        scratch.put(block, "cached");
        scratch.put(plain, "kept");
        block.invalidateScratch(scratch);
        assertFalse(scratch.get(block).isValid());
        assertTrue(scratch.get(plain).isValid());
        assertSame(plain, plain.nextBlock(true));
        assertNull(plain.nextBlock(false));
    }

    @Test
    public void loggingStreamConsoleWriterAndUrlSource() throws Exception {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        InputStream in = new LoggingInputStream(new ByteArrayInputStream(b("hello")), new TraceLogger(log), "in", "HTTP/1.1 200 OK\r\n");
        assertEquals('h', in.read());
        assertEquals(4, in.read(new byte[8], 0, 8));
        assertEquals("[in]\r\nHTTP/1.1 200 OK\r\n\r\nhello", log.toString("UTF-8"));

        PrintStream stdout = System.out;
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        System.setOut(new PrintStream(console, true));
        try {
            new ConsoleLogger("Core", "Connection", null).log(1, "opened");
        } finally {
            System.setOut(stdout);
        }
        assertEquals("Core [Connection] opened" + System.lineSeparator(), console.toString());

        File file = File.createTempFile("rows", ".csv");
        file.deleteOnExit();
        Files.write(file.toPath(), b("1,ann\n2,bob\n"));
        Lines lines = new Lines();
        Vector<String> cols = new Vector<>(Arrays.asList("id", "name"));
        List<Map<String, String>> rows = new CustomUrlSource(file.toURI().toString(), "CUSTOM://", cols, new LogWriter(lines)).read();
        assertEquals("[{id=1, name=ann}, {id=2, name=bob}]", rows.toString());
        assertEquals(Arrays.asList("1 GET " + file.toURI(), "1 1,ann", "1 2,bob"), lines);
        try {
            new LogWriter(new Object());
            fail();
        } catch (NoSuchMethodException expected) {
        }
    }

    @Test
    public void sessionHandlerListsComparatorAndPathStack() throws Exception {
        boolean[] closed = { false };
        SessionWrapper session = new SessionWrapper(new ConnectionInfo(), (AutoCloseable) () -> closed[0] = true);
        session.initialize();
        session.close(true);
        assertTrue(closed[0] && session.isClosed());
        try {
            session.initialize();
            fail();
        } catch (SessionException expected) {
        }

        List<String> progress = new ArrayList<>();
        new ForwardingHandler((ProgressListener) (p, d) -> progress.add(p + " " + d), null).reportProgress(50, "half");
        new ForwardingHandler("no listener", null).reportProgress(60, "dropped");
        assertEquals(Arrays.asList("50 half"), progress);

        IntegerList ints = new IntegerList();
        ints.add(3);
        ints.add(7);
        assertTrue(ints.contains(7));
        assertFalse(ints.contains(4));
        LongList longs = new LongList();
        longs.add(5L);
        longs.add(1);
        assertEquals(5L, longs.valueAt(0));
        try {
            longs.valueAt(1);
            fail();
        } catch (ClassCastException expected) {
        }

        List<Object> names = new ArrayList<>(Arrays.asList("beta", "alpha2", "Alpha"));
        names.sort(new CaseInsensitiveComparator());
        assertEquals(Arrays.asList("Alpha", "alpha2", "beta"), names);

        PathStack path = new PathStack();
        path.push("root");
        path.push("");
        path.pop();
        path.push("");
        assertEquals("/root/[2]", path.toPath());
        path.pop();
        path.pop();
        path.push("root");
        path.push("");
        assertEquals("/root/[1]", path.toPath()); // popping the parent restarts its children's count
        for (int i = 0; i < 20; i++)
            path.push("n" + i);
        assertEquals("n19", path.peek());
        assertEquals(22, path.size());
    }
}
