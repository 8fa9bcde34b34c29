package com.melrorix.seal.service.Impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melrorix.seal.exception.HashSignException;
import org.junit.Before;
import org.junit.Test;

import java.nio.charset.StandardCharsets;

import static com.melrorix.seal.service.Impl.HashSignOperatorCoreTest.DOC;
import static com.melrorix.seal.service.Impl.HashSignOperatorCoreTest.URL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/**
 * Batch, keyword, P7 and search-and-seal jobs, through the libhashsign.so stand-in. On the stand-in
 * a form feed starts a page, and a keyword's box is 10 points a byte wide and 12 points a line high.
 */
public class HashSignOperatorBatchKeywordTest {

    /** NAME on page 0 at line 1, column 3, and on page 1 at line 0, column 0. */
    static final byte[] TWO_PAGES = "%PDF-1.4\nab NAME cd\n\fNAME here\n".getBytes(StandardCharsets.UTF_8);

    @Before
    public void init() throws Exception {
        new HashSignOperator(URL);
    }

    static JSONArray seals(byte[] sealed) throws Exception {
        return JSON.parseArray(HashSignOperator.hashVerifySign(0, sealed));
    }

    static String signer(JSONObject seal) {
        return seal.getIntValue("authType") + ":" + seal.getString("authValue");
    }

    @Test
    public void batchSealWritesOneSealPerItem() throws Exception {
        JSONArray given = seals(HashSignOperator.batchHashSign(0, DOC, 2,
                "[{\"sealId\":\"s1\",\"authType\":2,\"authValue\":\"org\",\"page\":0,\"left\":1,\"top\":2},"
                        + "{\"sealId\":\"s2\",\"authType\":0,\"authValue\":\"u\",\"page\":1,\"left\":3,\"top\":4}]"));
        assertEquals(2, given.size());
        assertEquals("s1", given.getJSONObject(0).getString("sealId"));
        assertEquals("2:org", signer(given.getJSONObject(0)));
        assertEquals(1, given.getJSONObject(1).getIntValue("page"));

        String items = "[{\"sealId\":\"s1\",\"userId\":\"u1\",\"outUserId\":\"o1\",\"page\":0,\"left\":1,\"top\":2},"
                + "{\"sealId\":\"s2\",\"userId\":\"u2\",\"outUserId\":\"o2\",\"page\":1,\"left\":3,\"top\":4}]";
        JSONArray byUserId = seals(HashSignOperator.batchHashSignByUserId(0, DOC, 2, items));
        assertEquals("0:u1", signer(byUserId.getJSONObject(0)));
        assertEquals("0:u2", signer(byUserId.getJSONObject(1)));
        JSONArray byOutId = seals(HashSignOperator.batchHashSignByOutId(0, DOC, 2, items));
        assertEquals("1:o1", signer(byOutId.getJSONObject(0)));
        assertEquals("1:o2", signer(byOutId.getJSONObject(1)));
        assertFalse(byOutId.getJSONObject(0).containsKey("userId"));

        HashSignException notAnArray = assertThrows(HashSignException.class,
                () -> HashSignOperator.batchHashSignByUserId(0, DOC, 1, "{\"sealId\":\"s1\",\"userId\":\"u1\"}"));
        assertEquals("100001:参数转换错误", notAnArray.getMessage());
    }

    @Test
    public void searchGivesThePagesAndBoxesOfAKeyword() throws Exception {
        assertEquals("[{\"pageIndex\":0,\"BBoxes\":[{\"x\":30,\"y\":24,\"w\":40,\"h\":12}]},"
                        + "{\"pageIndex\":1,\"BBoxes\":[{\"x\":0,\"y\":12,\"w\":40,\"h\":12}]}]",
                HashSignOperator.hashSearchWord(TWO_PAGES, "NAME".getBytes(StandardCharsets.UTF_8)));
        HashSignException missing = assertThrows(HashSignException.class,
                () -> HashSignOperator.hashSearchWord(TWO_PAGES, "ABSENT".getBytes(StandardCharsets.UTF_8)));
        assertEquals("100019:未查询到关键字", missing.getMessage());
    }

    @Test
    public void keywordSealStandsAtTheFirstMatch() throws Exception {
        JSONObject seal = seals(HashSignOperator.hashKeyWordSign(0, 2, TWO_PAGES, "s1", "org", "NAME", 1)).getJSONObject(0);
        assertEquals("2:org", signer(seal));
        assertEquals("NAME", seal.getString("keyword"));
        assertEquals(1, seal.getIntValue("flag"));
        assertEquals(0, seal.getIntValue("page"));
        assertEquals(30, seal.getIntValue("left"));
        assertEquals(24, seal.getIntValue("top"));

        assertEquals("0:u1", signer(seals(HashSignOperator.hashKeyWordSignByUserId(0, TWO_PAGES, "s1", "u1", "NAME", 0)).getJSONObject(0)));
        assertEquals("1:o1", signer(seals(HashSignOperator.hashKeyWordSignByOutId(0, TWO_PAGES, "s1", "o1", "NAME", 0)).getJSONObject(0)));

        HashSignException badAuthType = assertThrows(HashSignException.class,
                () -> HashSignOperator.hashKeyWordSign(0, 3, TWO_PAGES, "s1", "org", "NAME", 0));
        assertEquals("100001:authType参数错误", badAuthType.getMessage());
    }

    @Test
    public void p7SignatureRecordsTheKeyAndTheLock() throws Exception {
        JSONObject locked = seals(HashSignOperator.hashSignP7(0, 1, DOC, "key-1", "o1", 1)).getJSONObject(0);
        assertEquals("key-1", locked.getString("priKeyId"));
        assertEquals("1:o1", signer(locked));
        assertEquals(1, locked.getIntValue("close"));
        JSONObject open = seals(HashSignOperator.hashSignWithAuthTypeP7(0, 0, 0, 0, DOC, "key-2", "u2")).getJSONObject(0);
        assertFalse(open.containsKey("close"));

        String items = "[{\"sealId\":\"key-3\",\"userId\":\"u3\",\"outUserId\":\"o3\"},{\"sealId\":\"key-4\",\"userId\":\"u4\",\"outUserId\":\"o4\"}]";
        JSONObject byUserId = seals(HashSignOperator.batchHashSignByUserIdP7(0, DOC, 2, items)).getJSONObject(0);
        assertEquals("key-3", byUserId.getString("priKeyId"));
        assertEquals("0:u3", signer(byUserId));
        assertEquals("1:o3", signer(seals(HashSignOperator.batchHashSignByOutIdP7(0, DOC, 2, items)).getJSONObject(0)));
    }

    @Test
    public void p7VerificationListsTheSignatures() throws Exception {
        byte[] sealed = HashSignOperator.hashSignByUserIdSingle(0, DOC, "s1", "u1", 0, 1, 1);
        sealed = HashSignOperator.hashSignP7(0, 1, sealed, "key-1", "o1", 0);
        JSONArray signatures = JSON.parseArray(HashSignOperator.hashVerifySignP7(0, sealed));
        assertEquals(2, signatures.size());
        assertEquals("hashSignWithAuthTypeP7", signatures.getJSONObject(1).getString("op"));
    }

    @Test
    public void textWatermarkRecordsWhatIsGiven() throws Exception {
        String marked = new String(HashSignOperator.addWatermarkText(DOC, 1, "机密", "SimSun", 12.5f, 255, 0, 128, 10, 20, 30, 40, 0.5f, 45), StandardCharsets.UTF_8);
        assertTrue(marked, marked.endsWith("\n%MARK {\"op\":\"addWatermarkText\",\"page\":1,\"text\":\"机密\",\"font\":\"SimSun\",\"fontsize\":12.5,"
                + "\"color_r\":255,\"color_g\":0,\"color_b\":128,\"left\":10,\"top\":20,\"width\":30,\"height\":40,\"opacity\":0.5,\"rotate\":45}\n"));
    }

    private static byte[] searchSignAndText(int addTextFlag, int number, int flag) throws Exception {
        // The seal sits 25.4 mm (72 points) right of the keyword, the text 12.7 mm (36 points) below the seal.
        return HashSignOperator.hashSearchWordSignAndText(TWO_PAGES, addTextFlag, "s1", "o1", "NAME", number, 25.4f, 0, flag,
                "text", "SimSun", 12, 0, 0, 0, 0, 12.7f, 0, 0, 1, 0);
    }

    @Test
    public void searchAndSealEveryPageWithText() throws Exception {
        byte[] sealed = searchSignAndText(1, 0, 0);
        JSONArray seals = seals(sealed);
        assertEquals(2, seals.size());
        for (int page = 0; page < 2; page++) {
            JSONObject seal = seals.getJSONObject(page);
            assertEquals("batchHashSignWithAuthType", seal.getString("op"));
            assertEquals("1:o1", signer(seal));
            assertEquals(page, seal.getIntValue("page"));
        }
        assertEquals(102, seals.getJSONObject(0).getFloatValue("left"), 0.001);
        assertEquals(24, seals.getJSONObject(0).getFloatValue("top"), 0.001);
        String text = new String(sealed, StandardCharsets.UTF_8);
        assertTrue(text, text.contains("%MARK {\"op\":\"addWatermarkText\",\"page\":0,\"text\":\"text\",\"font\":\"SimSun\",\"fontsize\":12,"
                + "\"color_r\":0,\"color_g\":0,\"color_b\":0,\"left\":102,\"top\":60,"));
        assertTrue(text, text.contains("%MARK {\"op\":\"addWatermarkText\",\"page\":1,"));
    }

    @Test
    public void searchAndSealOneEntryCountedFromEitherEnd() throws Exception {
        JSONArray second = seals(searchSignAndText(0, 2, 0));
        assertEquals(1, second.size());
        assertEquals("hashSignWithAuthType", second.getJSONObject(0).getString("op"));
        assertEquals(1, second.getJSONObject(0).getIntValue("page"));
        assertEquals(72, second.getJSONObject(0).getFloatValue("left"), 0.001);

        JSONArray secondFromLast = seals(searchSignAndText(0, 2, 1));
        assertEquals(0, secondFromLast.getJSONObject(0).getIntValue("page"));
    }
}
