package app.prisaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/** MemoRepository's number rules: normalising, masking and the two fingerprints. */
public class MemoRepositoryNumberRulesTest {

    @Test
    public void normalisesCountryCodeAndKeepsOnlyALeadingServicePrefix() {
        assertEquals("01012345678", MemoRepository.normalizePhoneNumber("+82 10-1234-5678"));
        assertEquals("8210123", MemoRepository.normalizePhoneNumber("+82-10-123"));
        assertEquals("*23101012345678", MemoRepository.normalizePhoneNumber("*23#1 010-1234-5678"));
        assertEquals("", MemoRepository.normalizePhoneNumber(null));
    }

    @Test
    public void masksByNumberKind() {
        assertEquals("010-1234-5678", MemoRepository.maskNumber("01012345678"));
        assertEquals("02-123-4567", MemoRepository.maskNumber("021234567"));
        assertEquals("031-123-4567", MemoRepository.maskNumber("0311234567"));
        assertEquals("1588-1234", MemoRepository.maskNumber("15881234"));
        assertEquals("*123-010-1234-5678", MemoRepository.maskNumber("*12301012345678"));
        assertEquals("12345678", MemoRepository.maskNumber("12345678"));
        assertEquals("***", MemoRepository.maskNumber("114"));
    }

    @Test
    public void memoKeyIgnoresServicePrefixAndShortNumbersWhileCallbackHashIsExact() {
        String key = MemoRepository.memoKey("01012345678");
        assertEquals(40, key.length());
        assertEquals(key, MemoRepository.memoKey("#12301012345678"));
        assertEquals(key, MemoRepository.memoKey("010-1234-5678"));
        assertEquals("", MemoRepository.memoKey("1234567"));
        assertNotEquals(key, MemoRepository.hashDigits("01012345678"));
        assertNotEquals(MemoRepository.hashDigits("01012345678"), MemoRepository.hashDigits("010-1234-5678"));
    }
}
