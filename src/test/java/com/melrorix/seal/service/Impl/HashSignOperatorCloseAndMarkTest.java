package com.melrorix.seal.service.Impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melrorix.seal.exception.HashSignException;
import org.junit.Before;
import org.junit.Test;

import java.nio.charset.StandardCharsets;

import static com.melrorix.seal.service.Impl.HashSignOperatorBatchKeywordTest.TWO_PAGES;
import static com.melrorix.seal.service.Impl.HashSignOperatorBatchKeywordTest.seals;
import static com.melrorix.seal.service.Impl.HashSignOperatorBatchKeywordTest.signer;
import static com.melrorix.seal.service.Impl.HashSignOperatorCoreTest.DOC;
import static com.melrorix.seal.service.Impl.HashSignOperatorCoreTest.URL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

/**
 * Closing seals, lock state, removal, first-signature closing seals, riding-seam seals, annotations
 * and image watermarks, through the libhashsign.so stand-in.
 */
public class HashSignOperatorCloseAndMarkTest {

    /** The stand-in's code for a document that holds no seal (0x0C000221), as HashSignOperator reports it. */
    static final String NO_SEAL = "201327137";
    static final byte[] IMAGE = new byte[8];

    @Before
    public void init() throws Exception {
        new HashSignOperator(URL);
    }

    /** The object of the record on the document's last line. */
    static JSONObject lastRecord(byte[] document) {
        String text = new String(document, StandardCharsets.UTF_8).trim();
        return JSON.parseObject(text.substring(text.lastIndexOf('\n') + 7));
    }

    static byte[] closed(byte[] document) throws Exception {
        return HashSignOperator.addCloseSignatureWithAuthType(0, 1, document, "close-1", "o1", 0, 1, 2);
    }

    @Test
    public void closingSealIsRecordedAsClosing() throws Exception {
        JSONObject seal = seals(closed(DOC)).getJSONObject(0);
        assertEquals("addCloseSignatureWithAuthType", seal.getString("op"));
        assertEquals("1:o1", signer(seal));
        assertEquals(1, seal.getIntValue("close"));
    }

    @Test
    public void lockStateFollowsAClosingSeal() throws Exception {
        byte[] sealed = HashSignOperator.hashSignByUserIdSingle(0, DOC, "s1", "u1", 0, 1, 1);
        assertEquals(0, HashSignOperator.getFileLockStatus(sealed));
        assertEquals(1, HashSignOperator.getFileLockStatus(closed(sealed)));
    }

    @Test
    public void lastSignTypeIsTheLastSealsOwn() throws Exception {
        byte[] closed = closed(DOC);
        assertEquals(1, HashSignOperator.getLastSignType(closed));
        assertEquals(0, HashSignOperator.getLastSignType(HashSignOperator.hashSignByUserIdSingle(0, closed, "s1", "u1", 0, 1, 1)));
        HashSignException unsealed = assertThrows(HashSignException.class, () -> HashSignOperator.getLastSignType(DOC));
        assertEquals(NO_SEAL + ":不能判断最后一个章是否为关门章", unsealed.getMessage());
    }

    @Test
    public void removalDropsOneSignersSeals() throws Exception {
        byte[] once = HashSignOperator.hashSignByUserIdSingle(0, DOC, "s1", "u1", 0, 1, 1);
        byte[] twice = HashSignOperator.hashSignByOutIdSingle(0, once, "s2", "u1", 0, 1, 1);
        byte[] sealed = HashSignOperator.hashSignByUserIdSingle(0, twice, "s3", "u1", 1, 1, 1);
        JSONArray left = seals(HashSignOperator.removeSignatureWithAuthType(0, 0, sealed, "u1"));
        assertEquals(1, left.size());
        assertEquals("s2", left.getJSONObject(0).getString("sealId"));

        HashSignException none = assertThrows(HashSignException.class, () -> HashSignOperator.removeSignatureWithAuthType(0, 0, sealed, "nobody"));
        assertEquals(NO_SEAL + ":删除签章失败", none.getMessage());
    }

    @Test
    public void firstSignatureClosingSeals() throws Exception {
        JSONObject origin = seals(HashSignOperator.genAnnotOrigin(DOC, "s1", "u1", "o1", 2, 3, 4)).getJSONObject(0);
        assertEquals("1:o1", signer(origin));
        assertEquals("u1", origin.getString("userId"));
        assertEquals(2, origin.getIntValue("page"));
        assertEquals(1, origin.getIntValue("close"));

        JSONArray batch = seals(HashSignOperator.genAnnotOriginByBatchSign(DOC, 2,
                "[{\"sealId\":\"s1\",\"authType\":1,\"authValue\":\"o1\",\"page\":0},{\"sealId\":\"s2\",\"authType\":1,\"authValue\":\"o2\",\"page\":1}]"));
        assertEquals(2, batch.size());
        assertEquals("1:o2", signer(batch.getJSONObject(1)));
        assertEquals(1, batch.getJSONObject(1).getIntValue("close"));

        JSONObject byKeyword = seals(HashSignOperator.genAnnotOriginByKeyWord(TWO_PAGES, "s1", "u1", "o1", "NAME", 0)).getJSONObject(0);
        assertEquals(30, byKeyword.getIntValue("left"));
        assertEquals(24, byKeyword.getIntValue("top"));
        assertEquals(1, byKeyword.getIntValue("close"));

        JSONObject oldFile = seals(HashSignOperator.genAnnotOriginForOldFile(DOC, "u1", "o1", "old-1")).getJSONObject(0);
        assertEquals("old-1", oldFile.getString("sealId"));
        assertEquals("1:o1", signer(oldFile));
        assertEquals(1, oldFile.getIntValue("close"));
    }

    @Test
    public void ridingSeamSeals() throws Exception {
        JSONObject seal = seals(HashSignOperator.hashMultiSignWithAuthType(0, 1, DOC, "s1", "o1", 0, 1, 2, 1, 300, 3)).getJSONObject(0);
        assertEquals("1:o1", signer(seal));
        assertEquals(1, seal.getIntValue("mainSeal"));
        assertEquals(300, seal.getIntValue("posY"));
        assertEquals(3, seal.getIntValue("pageCount"));

        JSONObject custom = seals(HashSignOperator.hashMultiSignWithAuthTypeCustom(0, 0, DOC, "s1", "u1", 0, 1, 2, 0, 1, 4, 200, 4)).getJSONObject(0);
        assertEquals(1, custom.getIntValue("startPage"));
        assertEquals(4, custom.getIntValue("endPage"));
        assertEquals(4, custom.getIntValue("pageCount"));

        RuntimeException onePage = assertThrows(RuntimeException.class,
                () -> HashSignOperator.hashMultiSignWithAuthTypeCustom(0, 0, DOC, "s1", "u1", 0, 1, 2, 0, 1, 4, 200, 1));
        assertEquals("100001:startPage/endPage/pageCount参数错误", onePage.getCause().getMessage());
    }

    @Test
    public void annotationRecordsTheCreatorAndTheText() throws Exception {
        JSONObject annot = lastRecord(HashSignOperator.addAnnot(DOC, "s1", "u1", "o1", "张三", "同意", 12, 10, 20, 30, 40, 0.8f));
        assertEquals("addAnnot", annot.getString("op"));
        assertEquals("张三", annot.getString("creator"));
        assertEquals("同意", annot.getString("text"));
    }

    @Test
    public void imageWatermarks() throws Exception {
        JSONObject byImage = lastRecord(HashSignOperator.addWatermarkByImage(DOC, DOC.length, 1, IMAGE, 5, 10, 20, 30, 40, 0.5f, 90));
        assertEquals("addWatermarkImage", byImage.getString("op"));
        assertEquals(5, byImage.getIntValue("imageBytes"));
        assertEquals(1, byImage.getIntValue("page"));

        JSONObject byKeyword = lastRecord(HashSignOperator.addWatermarkImageByKeyword(TWO_PAGES, TWO_PAGES.length, IMAGE, IMAGE.length, 30, 40, 0.5f, 0, "NAME", 1));
        assertEquals(0, byKeyword.getIntValue("page"));
        assertEquals(30, byKeyword.getIntValue("left"));
        assertEquals(24, byKeyword.getIntValue("top"));
        RuntimeException missing = assertThrows(RuntimeException.class,
                () -> HashSignOperator.addWatermarkImageByKeyword(TWO_PAGES, TWO_PAGES.length, IMAGE, IMAGE.length, 30, 40, 0.5f, 0, "ABSENT", 1));
        assertEquals("201327119:加水印失败", missing.getCause().getMessage());

        String areas = "[{\"page\":0,\"left\":1,\"top\":2},\n{\"page\":1,\"left\":3,\"top\":4}]";
        JSONObject batch = lastRecord(HashSignOperator.batchAddWatermarkImage(DOC, areas, IMAGE, 30, 40, 0.5f, 0));
        assertEquals(JSON.parseArray(areas), batch.getJSONArray("params"));
        assertEquals(IMAGE.length, batch.getIntValue("imageBytes"));
    }
}
