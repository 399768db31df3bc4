/*
 * Exercises the static Ediabas API against the diagnostic jobs the tests call, each test between
 * an apiInit and an apiEnd. Tests run a job with apiJob or executeDiagJob and then read what it
 * left behind, either as typed result sets from getResult or as text from getDiagResultValue,
 * getDiagJobSaetze and apiResultNumber. Failures are checked both as ApiCallFailedException and
 * through apiErrorCode and apiErrorText, which keep the last error until the next job. The console
 * demo is run with System.out captured, and the result classes are built directly to pin their
 * narrowing and formatting rules.
 */
package com.torvatec.cascade.pruefstand.ediabas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class EdiabasTest {

    /**
     * Each test starts from a fresh API session, and end() closes it again even when a test fails.
     */
    @BeforeEach
    void init() throws Exception {
        Ediabas.apiInit();
    }

    @AfterEach
    void end() {
        Ediabas.apiEnd();
    }

    /**
     * The class must match exactly, since getClass() equality fails for a subclass; the result
     * name is the assertion message, so a failure names the result.
     */
    private static void assertResult(EdiabasResultSet set, String name, Class<?> type, String value) throws Exception {
        assertEquals(type, set.get(name).getClass(), name);
        assertEquals(value, set.get(name).stringValue(), name);
    }

    @Test
    void getResultPutsEverySetAndFormatIntoItsClass() throws Exception {
        // The job name is given in lower case here and still runs; the empty last argument asks
        // for every result.
        Ediabas.apiJob("MUST_E65", "fs_lesen_detail", "17", "");
        EdiabasResultSet[] sets = Ediabas.getResult().getResultSets();

        // Four sets come back: set 0 describes the job, sets 1 and 2 hold the two records, and the
        // last holds JOB_STATUS.
        assertEquals(4, sets.length);
        assertResult(sets[0], "OBJECT", EdiabasResultText.class, "must_e65");
        assertResult(sets[0], "SAETZE", EdiabasResultLong.class, "3");
        assertResult(sets[1], "F_HFK", EdiabasResultLong.class, "3");
        assertResult(sets[1], "F_READY_NR", EdiabasResultLong.class, "1");
        assertResult(sets[1], "F_UW_TEMP", EdiabasResultLong.class, "-12");
        assertResult(sets[1], "F_ART_ANZ", EdiabasResultLong.class, "2");
        assertResult(sets[1], "F_ORT_NR", EdiabasResultLong.class, "17");
        // 3000000000 is beyond Integer.MAX_VALUE (2147483647), so this pins that long results keep
        // their full range.
        assertResult(sets[1], "F_UW_KM", EdiabasResultLong.class, "3000000000");
        assertResult(sets[1], "F_ORT_TEXT", EdiabasResultText.class, "Supply voltage too low");
        // Binary results print as two-digit upper-case hex bytes separated by spaces.
        assertResult(sets[1], "F_HEX_CODE", EdiabasResultBinary.class, "11 0A FF");
        assertResult(sets[1], "F_UW_SPANNUNG", EdiabasResultReal.class, "10.5");
        assertResult(sets[2], "F_UW_KM", EdiabasResultLong.class, "3000000420");
        assertResult(sets[3], "JOB_STATUS", EdiabasResultText.class, "OKAY");
    }

    @Test
    void executeDiagJobAnswersJobStatusOfTheLastSet() throws Exception {
        // executeDiagJob returns the JOB_STATUS text of the last set and throws when that set has
        // none, as the next calls show.
        assertEquals("OKAY", Ediabas.executeDiagJob("G_MMI", "STEUERGERAETE_RESET", "", ""));

        // The filter is written in mixed case and still matches, so set 1 keeps exactly the one
        // requested result.
        assertEquals("OKAY", Ediabas.executeDiagJob("MUST_E65", "FS_LESEN_DETAIL", "17", "f_ready_nr;JOB_STATUS"));
        assertEquals(1, Ediabas.apiResultNumber(1));
        // the filter leaves JOB_STATUS out
        assertThrows(ApiCallFailedException.class,
                () -> Ediabas.executeDiagJob("MUST_E65", "FS_LESEN_DETAIL", "17", "F_READY_NR"));
        // a list past 240 characters is dropped, so every result comes back
        assertEquals("OKAY", Ediabas.executeDiagJob("MUST_E65", "FS_LESEN_DETAIL", "17", "F_READY_NR;" + "X".repeat(240)));
        // Nine is the full count of set 1, the nine results checked in the first test.
        assertEquals(9, Ediabas.apiResultNumber(1));

        // Running with byte data instead of a parameter string gives the same full set.
        assertEquals("OKAY", Ediabas.executeDiagJobData("MUST_E65", "FS_LESEN_DETAIL", new short[] { 0x11 }, ""));
        assertEquals(9, Ediabas.apiResultNumber(1));
    }

    @Test
    void getDiagResultValueGivesEveryFormatAsText() throws Exception {
        Ediabas.apiJob("MUST_E65", "FS_LESEN_DETAIL", "17", "");

        // This counts all four sets, not the SAETZE value of 3 held in set 0.
        assertEquals(4, Ediabas.getDiagJobSaetze());
        // Without a set number the value is read from set 1.
        assertEquals("3", Ediabas.getDiagResultValue("F_HFK"));
        assertEquals("1", Ediabas.getDiagResultValue("F_READY_NR"));
        assertEquals("-12", Ediabas.getDiagResultValue("F_UW_TEMP"));
        assertEquals("2", Ediabas.getDiagResultValue("F_ART_ANZ"));
        assertEquals("17", Ediabas.getDiagResultValue("F_ORT_NR"));
        assertEquals("Supply voltage too low", Ediabas.getDiagResultValue("F_ORT_TEXT"));
        assertEquals("11 0A FF", Ediabas.getDiagResultValue("F_HEX_CODE"));
        assertEquals("3000000420", Ediabas.getDiagResultValue(2, "F_UW_KM"));
        // Set 2 has its own values: 11.25 here against 10.5 in set 1.
        assertEquals("11.25", Ediabas.getDiagResultValue(2, "F_UW_SPANNUNG"));
        assertEquals("must_e65", Ediabas.getDiagResultValue(0, "OBJECT"));
    }

    @Test
    void failedJobsThrowAndTellWhy() throws Exception {
        Ediabas.apiJob("NO_SUCH_ECU", "IDENT", "", "");
        // getResult turns the stored failure into an exception that carries the same code
        // apiErrorCode reports.
        ApiCallFailedException e = assertThrows(ApiCallFailedException.class, Ediabas::getResult);
        assertEquals(152, e.getErrorCode());
        assertEquals(152, Ediabas.apiErrorCode());
        assertEquals("SYS-0002: ECU OBJECT FILE NOT FOUND", Ediabas.apiErrorText());

        assertThrows(ApiCallFailedException.class, () -> Ediabas.executeDiagJob("G_MMI", "NO_SUCH_JOB", "", ""));
        // The error text always reflects the latest failed job.
        assertEquals("SYS-0008: JOB NOT FOUND", Ediabas.apiErrorText());

        assertEquals("OKAY", Ediabas.executeDiagJob("G_MMI", "IDENT", "", ""));
        // A successful job resets the error code to 0.
        assertEquals(0, Ediabas.apiErrorCode());
        assertThrows(ApiCallFailedException.class, () -> Ediabas.getDiagResultValue(2, "JOB_STATUS"));
        assertThrows(ApiCallFailedException.class, () -> Ediabas.getDiagResultValue("NO_SUCH_RESULT"));

        // After apiEnd, running a job without a new apiInit leaves nothing to read, so even
        // counting sets fails.
        Ediabas.apiEnd();
        Ediabas.apiJob("G_MMI", "IDENT", "", "");
        assertThrows(ApiCallFailedException.class, Ediabas::getDiagJobSaetze);
    }

    @Test
    void consoleDemoPrintsFiveTimedCycles() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            Ediabas.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String text = printed.toString();

        // Splitting with limit -1 keeps trailing empty pieces, so the number of pieces minus one
        // is the number of occurrences.
        assertEquals(5, text.split("Time for apiEnd\\(\\): ", -1).length - 1);
        assertEquals(5, text.split("JOBNAME: FS_LESEN_DETAIL", -1).length - 1);
        // F_READY_NR appears twice per cycle, 10 over the five cycles, while F_ORT_NR never
        // appears.
        assertEquals(10, text.split("F_READY_NR: ", -1).length - 1);
        assertFalse(text.contains("F_ORT_NR"));
    }

    @Test
    void resultValuesNarrowOnlyWhatFits() {
        // -3 fits in a byte; 128 is one past Byte.MAX_VALUE and throws instead of wrapping.
        assertEquals(-3, new EdiabasResultLong("L", -3).byteValue());
        assertThrows(ArithmeticException.class, () -> new EdiabasResultLong("L", 128).byteValue());
        // 40000 exceeds Short.MAX_VALUE (32767).
        assertThrows(ArithmeticException.class, () -> new EdiabasResultLong("L", 40000).shortValue());
        assertThrows(ArithmeticException.class, () -> new EdiabasResultLong("L", 3000000000L).intValue());
        // A real narrows by truncating toward zero, so -3.7 becomes -3.
        assertEquals(-3, new EdiabasResultReal("R", -3.7).shortValue());
        assertThrows(ArithmeticException.class, () -> new EdiabasResultReal("R", 1e10).intValue());
        assertThrows(ArithmeticException.class, () -> new EdiabasResultReal("R", Double.NEGATIVE_INFINITY).byteValue());
        // Text is never parsed as a number, even when it holds digits.
        assertThrows(ArithmeticException.class, () -> new EdiabasResultText("T", "1").intValue());

        EdiabasResultBinary binary = new EdiabasResultBinary("B", new short[] { 10, 255, 0 });
        // 10 and 255 print as 0A and FF after the name and a colon.
        assertEquals("B: 0A FF 00", binary.toString());
        assertThrows(ArithmeticException.class, binary::doubleValue);
    }

    @Test
    void resultSetRefusesMissingKeysAndWrongTypes() throws Exception {
        EdiabasResultSet set = new EdiabasResultSet(1);
        set.put(new EdiabasResultText("A", "x"));

        assertEquals("x", set.get("A").stringValue());
        assertThrows(EdiabasResultNotFoundException.class, () -> set.get("B"));
        // The two-argument put refuses a plain String as the value and an Integer as the key, even
        // with a valid result.
        assertThrows(IllegalArgumentException.class, () -> set.put("A", "x"));
        assertThrows(IllegalArgumentException.class, () -> set.put(1, new EdiabasResultText("A", "x")));
    }
}
