/*
 * Exposes a native PDF/OFD sealing library to Java through a JNA proxy of HashSignService. Static
 * methods stamp seals, make P7 signatures, verify, search keywords and add watermarks or
 * annotations, each returning the resulting bytes. A static initializer picks the library path for
 * the platform, checks the file on non-Windows systems and loads one shared proxy; the
 * constructors send a server address (url plus "/core/sdk") to the native init routines. Most
 * methods validate inputs, load a proxy from the shared path, then make a sizing call with a null
 * buffer and a filling call, with one reallocating retry on a specific status. Failures surface as
 * HashSignException, wrapped in RuntimeException by a few methods.
 */
package com.melrorix.seal.service.Impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.melrorix.seal.exception.HashSignException;
import com.melrorix.seal.service.HashSignService;
import com.sun.jna.Native;
import com.sun.jna.Platform;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All business operations are static, so callers may invoke them without an instance; creating an
 * instance only runs native initialisation against a server address, and the class keeps no
 * per-instance fields.
 */
public class HashSignOperator {

    /**
     * Path handed to every Native.loadLibrary call in this class; the static initializer replaces
     * the empty default with the Windows path or the checked temp-directory file before any method
     * can run.
     */
    private static String soOrDllUrl = "";

    /**
     * Shared proxy created by the static initializer; outside it the field is read only by the
     * constructors, while the static business methods load their own local proxy from soOrDllUrl.
     */
    private static HashSignService testLib = null;

    static {
        // On Windows the library comes from a fixed system-directory path and is loaded without
        // the ownership and permission checks used elsewhere; a load failure here is outside the
        // try below, so it propagates straight out of class initialisation.
        if (Platform.isWindows()) {
            soOrDllUrl = "C:\\Windows\\hashsign.dll";
            if (testLib == null) {
                testLib = Native.loadLibrary(soOrDllUrl, HashSignService.class);
            }
        } else {
            // Everything in this block runs inside one try, so any failure below ends up wrapped
            // by the catch at the bottom. That includes the two RuntimeExceptions for a missing or
            // badly owned file and an UnsupportedOperationException from the POSIX permission read
            // on a non-POSIX file system.
            try (InputStream ignored = HashSignOperator.class.getResourceAsStream("libhashsign.so")) {
                // 临时目录位置
                String tmpPath = System.getProperty("java.io.tmpdir") + "/";
                // The temp directory is created if absent, but the library file itself is never
                // written here: it has to be placed at java.io.tmpdir/libhashsign.so beforehand,
                // or the existence check below fails.
                File fileOutDic = new File(tmpPath);
                if (!fileOutDic.exists()) {
                    fileOutDic.mkdirs();
                }
                // The path is built by plain concatenation of tmpdir, "/" and the file name; a
                // tmpdir that already ends in a separator just yields a doubled slash, which File
                // normalises.
                File fileOut = new File(tmpPath + "libhashsign.so");
                // A missing file aborts the static initializer through the catch below, so the
                // class cannot be initialised and none of its methods can run in that class
                // loader.
                if (!fileOut.exists()) {
                    throw new RuntimeException("libhashsign.so文件不存在");
                }
                // The temp directory may be shared, so the file, and the file that a link there names,
                // must be the current user's own and not writable by other users.
                Path soPath = fileOut.toPath();
                String user = System.getProperty("user.name");
                // All three conditions must hold: the owner of the path entry itself (a link is
                // not followed) and the owner of what it resolves to both equal the user.name
                // system property, and the resolved file lacks others-write permission. For a
                // regular file both owner reads return the same name.
                if (!Files.getOwner(soPath, LinkOption.NOFOLLOW_LINKS).getName().equals(user) || !Files.getOwner(soPath).getName().equals(user)
                        || Files.getPosixFilePermissions(soPath).contains(PosixFilePermission.OTHERS_WRITE)) {
                    throw new RuntimeException("libhashsign.so文件不属于当前用户或其他用户可写");
                }
                // The shared path is set only after the checks pass, so a rejected file is never
                // recorded for later loadLibrary calls.
                soOrDllUrl = tmpPath + "libhashsign.so";
                if (testLib == null) {
                    testLib = Native.loadLibrary(soOrDllUrl, HashSignService.class);
                }
            } catch (Exception e) {
                // A RuntimeException thrown from a static initializer reaches the first caller as
                // ExceptionInInitializerError, and later uses of the class get
                // NoClassDefFoundError; the original cause stays attached to this wrapper.
                throw new RuntimeException("加载so 库失败!", e);
            }
        }
    }

    //初始化 1
    public HashSignOperator(String url, String businessSysType) throws Exception {
        // Constructor 1 initialises the native side through the shared proxy with a server address
        // and a business type; the proxy is loaded here only if the static field is still null.
        if (testLib == null) {
            testLib = Native.loadLibrary(soOrDllUrl, HashSignService.class);
        }
        // 服务器地址
        String sdkUrl = url + "/core/sdk";
        // 验章业务模式：（用户自定义）
        businessSysType = businessSysType == null ? "" : businessSysType;

        testLib.hashSignInit(sdkUrl.getBytes(StandardCharsets.UTF_8), sdkUrl.getBytes(StandardCharsets.UTF_8).length,
                businessSysType.getBytes("utf-8"), businessSysType.getBytes("utf-8").length);
    }

    //初始化 2
    public HashSignOperator(String url) throws Exception {
        if (testLib == null) {
            testLib = Native.loadLibrary(soOrDllUrl, HashSignService.class);
        }
        // 服务器地址
        String sdkUrl = url + "/core/sdk";
        // 验章业务模式：（用户自定义）
        String businessSysType = "";
        // Same as constructor 1, but the business type is the literal empty string, so its array
        // has length 0.
        testLib.hashSignInit(sdkUrl.getBytes(StandardCharsets.UTF_8), sdkUrl.getBytes(StandardCharsets.UTF_8).length,
                businessSysType.getBytes(StandardCharsets.UTF_8), businessSysType.getBytes(StandardCharsets.UTF_8).length);
    }

    //初始化 3
    public HashSignOperator(String url, String passToken, String passId) throws Exception {
        // Constructor 3 uses the token-based init routine: it makes sure the shared field is set,
        // then loads a second proxy into a local variable that shadows it, and the init call goes
        // through that local.
        if (HashSignOperator.testLib == null) {
            HashSignOperator.testLib = Native.loadLibrary(soOrDllUrl, HashSignService.class);
        }

        // 服务器地址
        String sdkUrl = url + "/core/sdk";

        HashSignService testLib = Native.loadLibrary(soOrDllUrl, HashSignService.class);
        // hashSignInitSafe receives the address, passToken and passId as UTF-8 buffers with their
        // byte lengths, and null with length 0 in the last slot, where constructor 4 passes a
        // business type. A null passToken or passId fails with NullPointerException at getBytes,
        // before the native call.
        testLib.hashSignInitSafe(sdkUrl.getBytes(StandardCharsets.UTF_8), sdkUrl.getBytes(StandardCharsets.UTF_8).length, passToken.getBytes(StandardCharsets.UTF_8), passToken.getBytes(StandardCharsets.UTF_8).length,
                passId.getBytes(StandardCharsets.UTF_8), passId.getBytes(StandardCharsets.UTF_8).length,
                null, 0);
    }

    //初始化 4
    public HashSignOperator(String url, String passToken, String passId, String businessSysType) throws Exception {
        // Constructor 4 is constructor 3 plus a business type; null is turned into "", so the last
        // slot gets a zero-length array rather than null.
        if (HashSignOperator.testLib == null) {
            HashSignOperator.testLib = Native.loadLibrary(soOrDllUrl, HashSignService.class);
        }
        // 服务器地址
        String sdkUrl = url + "/core/sdk";
        // 验章业务模式：（用户自定义）
        businessSysType = businessSysType == null ? "" : businessSysType;
        HashSignService testLib = Native.loadLibrary(soOrDllUrl, HashSignService.class);
        testLib.hashSignInitSafe(sdkUrl.getBytes(StandardCharsets.UTF_8), sdkUrl.getBytes(StandardCharsets.UTF_8).length, passToken.getBytes(StandardCharsets.UTF_8), passToken.getBytes(StandardCharsets.UTF_8).length,
                passId.getBytes(StandardCharsets.UTF_8), passId.getBytes(StandardCharsets.UTF_8).length,
                businessSysType.getBytes(StandardCharsets.UTF_8), businessSysType.getBytes(StandardCharsets.UTF_8).length);
    }

    /******************************************************************业务接口********************************************************************************/

    /**
     * 单个文档 电子签约客户签署完成后使用
     *
     * @param docType    文件类型(0：PDF  1：OFD)
     * @param sourceFile 原文文件(byte[])
     * @param sealId     印章id：电子签约提供
     * @param userId     客户号
     * @param page       印章放置页码
     * @param left       相对于页面左边的距离
     * @param top        相对于页面上边的距离
     * @return 签章后的文件数据
     * @throws Exception 异常
     */
    public static byte[] hashSignByUserIdSingle(int docType, byte[] sourceFile, String sealId, String userId, int page, float left, float top) throws Exception {
        // Checks run in a fixed order and stop at the first failure, all with code "100001"; an
        // empty file and an empty or null sealId both report "sourceFile参数错误".
        if (null == sourceFile || sourceFile.length == 0 || null == sealId || "".equals(sealId)) {
            throw new HashSignException("100001", "sourceFile参数错误");
        }
        // Page 0 and zero offsets are accepted; only negative values are rejected.
        if (page < 0 || left < 0 || top < 0) {
            throw new HashSignException("100001", "page参数错误");
        }

        if (docType != 0 && docType != 1) {
            throw new HashSignException("100001", "docType参数错误");
        }
        // getBytes never returns null, so only the emptiness test can trigger; a null userId
        // throws NullPointerException here instead of HashSignException.
        if (null == userId.getBytes() || userId.getBytes().length == 0) {
            throw new HashSignException("100001", "userId参数错误");
        }

        // The proxy is loaded from the shared path for this call rather than taken from the static
        // field.
        HashSignService testLib = Native.loadLibrary(soOrDllUrl, HashSignService.class);
        int result = -1;
        int[] a = new int[1];
        // Sizing call: with a null output buffer the native side reports the needed length in
        // a[0]; this status is overwritten by the next call and never tested.
        result = testLib.hashSign(docType, sourceFile, sourceFile.length, sealId.getBytes(StandardCharsets.UTF_8), sealId.getBytes(StandardCharsets.UTF_8).length,
                userId.getBytes(StandardCharsets.UTF_8), userId.getBytes(StandardCharsets.UTF_8).length, page, left, top, null, a);

        // The buffer is sized exactly from a[0]; a[0] starts at 0, so if the sizing call wrote
        // nothing the array is empty and the filling call decides the outcome.
        byte[] b = new byte[a[0]];
        // Filling call with the same arguments and buffer b; a[0] is read afterwards as the length
        // actually produced.
        result = testLib.hashSign(docType, sourceFile, sourceFile.length, sealId.getBytes(StandardCharsets.UTF_8), sealId.getBytes(StandardCharsets.UTF_8).length,
                userId.getBytes(StandardCharsets.UTF_8), userId.getBytes(StandardCharsets.UTF_8).length, page, left, top, b, a);
        // Unlike most methods here there is no reallocating retry: any nonzero status throws at
        // once, with the status in decimal as the code.
        if (result != 0) {
            throw new HashSignException(result + "", "签章失败");

        } else {
            // Only the first a[0] bytes are returned, so when the filling call reports fewer bytes
            // than were allocated the tail is dropped; a 1000-byte b with a[0] = 980 yields a
            // 980-byte array.
            byte[] len = new byte[a[0]];
            System.arraycopy(b, 0, len, 0, a[0]);
            return len;
        }
    }

    /**
     * 单个文档 电子签约客户签署完成后使用
     *
     * @param docType    文件类型(0：PDF  1：OFD)
     * @param sourceFile 原文文件(byte[])
     * @param sealId     印章id：电子签约提供
     * @param outUserId  电子签约outUserId
     * @param page       印章放置页码
     * @param left       相对于页面左边的距离
     * @param top        相对于页面上边的距离
     * @return 签章后的文件数据
     * @throws Exception 异常
     */
    public static byte[] hashSignByOutIdSingle(int docType, byte[] sourceFile, String sealId, String outUserId, int page, float left, float top) throws Exception {
        // Delegates with authType 1 and the outUserId as the auth value; every check, including
        // the authType range, happens in hashSignWithAuthType, whose native failures carry only a
        // code and no message.
        return hashSignWithAuthType(docType, 1, sourceFile, sealId, outUserId, page, left, top);
    }

    /**
     * 批量文档
     *
     * @param docType       文档类型（0:PDF  1:OFD）
     * @param inputFile     原文文件数据
     * @param sealsTotal    印章个数
     * @param sealSignParam 印章信息
     * @return
     * @throws Exception
     */
    public static byte[] batchHashSignByUserId(int docType, byte[] inputFile, int sealsTotal, String sealSignParam) throws Exception {
        //用户模式
        if (docType != 0 && docType != 1) {
            throw new HashSignException("100001", "参数错误");
        }
        // Together with the docType check above: the file and the seal JSON must be non-empty and
        // sealsTotal may be 0 but not negative; all four failures report the same "参数错误" text.
        if (null == inputFile || inputFile.length == 0) {
            throw new HashSignException("100001", "参数错误");
        }
        if (null == sealSignParam || "".equals(sealSignParam)) {
            throw new HashSignException("100001", "参数错误");
        }
        if (sealsTotal < 0) {
            throw new HashSignException("100001", "参数错误");
        }
        HashSignService testLib = Native.loadLibrary(soOrDllUrl, HashSignService.class);
        try {
            // The seal JSON must be an array of objects. A parse error, a non-object element or a
            // null result (for the text "null") all land in the catch below and are reported as
            // "参数转换错误" with code "100001".
            List<Map<String, Object>> sealParams = JSONArray.parseObject(sealSignParam, List.class);
            List<Map<String, Object>> objects = new ArrayList<>();
            for (Map<String, Object> map : sealParams) {
                // userId is read before the identity keys are removed, since the removal below
                // would otherwise lose it.
                Object userId = map.get("userId");
                // Each entry is edited in place: both identity keys are dropped, authType 0 and
                // authValue are added, and pageCount is forced to 1. For example
                // {"sealId":"s1","userId":"u1","page":2} goes out with sealId s1, page 2, authType
                // 0, authValue u1 and pageCount 1; an entry without userId gets authValue null.
                map.remove("outUserId");
                map.remove("userId");
                map.put("authType", 0);
                map.put("authValue", userId);
                map.put("pageCount", 1);
                objects.add(map);
            }
            // The caller's text is replaced by the toString of the rewritten list, and that text,
            // not the original, is what the native call receives.
            sealSignParam = objects.toString();
        } catch (Exception e) {
            throw new HashSignException("100001", "参数转换错误");
        }
        // The parameter text goes as UTF-8 bytes with their byte count, so each CJK character in
        // an id counts as 3 bytes, not 1.
        byte[] param = sealSignParam.getBytes(StandardCharsets.UTF_8);
        int[] i = new int[1];
        // Sizing call with a null buffer; i[0] receives the required output length and this status
        // is discarded.
        int result = testLib.batchHashSignWithAuthType(docType, inputFile, inputFile.length, sealsTotal, param, param.length, null, i);

        byte[] y = new byte[i[0]];
        result = testLib.batchHashSignWithAuthType(docType, inputFile, inputFile.length, sealsTotal, param, param.length, y, i);
        if (result != 0) {

            // Integer.toHexString gives lowercase hex without leading zeros, so prefixing "0x0"
            // lets a seven-digit status match the eight-character constant below. A status of 5
            // becomes "0x05" and -1 becomes "0x0ffffffff", neither of which matches.
            String hexString = "0x0" + Integer.toHexString(result);
            if (hexString.equals("0x0c000102")) {
                // For that one status the buffer is reallocated from i[0] as left by the failing
                // call and the fill is tried once more; a second failure of any kind throws
                // "批量签章失败" with the decimal status.
                y = new byte[i[0]];
                result = testLib.batchHashSignWithAuthType(docType, inputFile, inputFile.length, sealsTotal, param, param.length, y, i);
                if (result != 0) {
                    throw new HashSignException(result + "", "批量签章失败");
                }
            } else {
                throw new HashSignException(result + "", "批量签章失败");
            }
        }
        // The result is trimmed to i[0] bytes, the length reported by the last successful call.
        byte[] len = new byte[i[0]];
        System.arraycopy(y, 0, len, 0, i[0]);
        return len;
    }

    /**
     * 批量文档
     *
     * @param docType       文档类型（0:PDF  1:OFD）
     * @param inputFile     原文文件数据
     * @param sealsTotal    印章个数
     * @param sealSignParam 印章信息
     * @return
     * @throws Exception
     */
    public static byte[] batchHashSignByOutId(int docType, byte[] inputFile, int sealsTotal, String sealSignParam) throws Exception {
        //用户模式
        if (docType != 0 && docType != 1) {
            throw new HashSignException("100001", "参数错误");
        }
        // Validation is the same as in batchHashSignByUserId, with the same shared "参数错误" text for
        // every failure.
        if (null == inputFile || inputFile.length == 0) {
            throw new HashSignException("100001", "参数错误");
        }
        if (null == sealSignParam || "".equals(sealSignParam)) {
            throw new HashSignException("100001", "参数错误");
        }
        if (sealsTotal < 0) {
            throw new HashSignException("100001", "参数错误");
        }

        HashSignService testLib = Native.loadLibrary(soOrDllUrl, HashSignService.class);

        try {
            // Same rewrite as batchHashSignByUserId, except that outUserId becomes the authValue
            // and authType is 1; parse or element failures are again reported as "参数转换错误".
            List<Map<String, Object>> sealParams = JSONArray.parseObject(sealSignParam, List.class);
            List<Map<String, Object>> objects = new ArrayList<>();
            for (Map<String, Object> map : sealParams) {
                // outUserId is read before both identity keys are removed; an entry that only has
                // userId ends up with authValue null.
                Object outUserId = map.get("outUserId");
                map.remove("outUserId");
                map.remove("userId");
                map.put("authType", 1);
                map.put("authValue", outUserId);
                map.put("pageCount", 1);
                objects.add(map);
            }
            sealSignParam = objects.toString();
        } catch (Exception e) {
            throw new HashSignException("100001", "参数转换错误");
        }
        byte[] param = sealSignParam.getBytes(StandardCharsets.UTF_8);
        int[] i = new int[1];
        // From here the flow matches batchHashSignByUserId: sizing call, filling call, one retry
        // on the "0x0c000102" status, then trimming to i[0].
        int result = testLib.batchHashSignWithAuthType(docType, inputFile, inputFile.length, sealsTotal, param, param.length, null, i);

        byte[] y = new byte[i[0]];
        result = testLib.batchHashSignWithAuthType(docType, inputFile, inputFile.length, sealsTotal, param, param.length, y, i);
        if (result != 0) {
            String hexString = "0x0" + Integer.toHexString(result);
            if (hexString.equals("0x0c000102")) {
                y = new byte[i[0]];
                result = testLib.batchHashSignWithAuthType(docType, inputFile, inputFile.length, sealsTotal, param, param.length, y, i);
                if (result != 0) {
                    throw new HashSignException(result + "", "批量签章失败");
                }
            } else {
                throw new HashSignException(result + "", "批量签章失败");
            }
        }
        byte[] len = new byte[i[0]];
        System.arraycopy(y, 0, len, 0, i[0]);
        return len;
    }

    public static String hashVerifySign(int docType, byte[] file) throws Exception {
        // The body sits in a try that catches only HashSignException, so every validation and
        // status failure reaches the caller as a RuntimeException wrapping it, while other
        // exceptions pass through unchanged.
        try {
            if (docType != 0 && docType != 1) {
                throw new HashSignException("100001", "docType参数错误");
            }
            if (null == file || file.length == 0) {
                throw new HashSignException("100001", "file参数错误");
            }
            HashSignService testLib = Native.loadLibrary(soOrDllUrl, HashSignService.class);
            int[] q = new int[1];
            // Sizing call: the file, its length and docType go in, q[0] receives the length of the
            // report, and this status is replaced by the next call.
            int r = testLib.hashVerifySealAndSign(file, file.length, docType, null, q);


            byte[] w = new byte[q[0]];
            r = testLib.hashVerifySealAndSign(file, file.length, docType, w, q);
            // The hex form is computed before the status test and only used to pick the failure
            // branch.
            String hexString = "0x0" + Integer.toHexString(r);
            if (r != 0) {
                // Retry branch: one more fill with a buffer sized from q[0]. If it fails too,
                // status "0x0c000221" becomes code "100009" with "未查询到印章", and any other status
                // throws with the hex text itself as the code.
                if (hexString.equals("0x0c000102")) {
                    //API接口错误，需要第二次请求接口，设置参数：第一次通过调用这个API接口获取字节流大小
                    w = new byte[q[0]];
                    r = testLib.hashVerifySealAndSign(file, file.length, docType, w, q);
                    if (r != 0) {
                        hexString = "0x0" + Integer.toHexString(r);
                        if (hexString.equals("0x0c000221")) {
                            throw new HashSignException("100009", "未查询到印章");
                        }
                        throw new HashSignException(hexString, "验章失败");
                    }
                } else {
                    // Without a retry, "0x0c000221" likewise maps to "100009", but any other
                    // status uses the decimal value as the code, so the code format depends on
                    // which path failed.
                    if (hexString.equals("0x0c000221")) {
                        throw new HashSignException("100009", "未查询到印章");
                    }
                    throw new HashSignException(r + "", "验章失败");
                }
            }
            byte[] len = new byte[q[0]];
            System.arraycopy(w, 0, len, 0, q[0]);
            // The report is decoded as UTF-8 text and returned as is; its layout comes from the
            // native side.
            return new String(len, StandardCharsets.UTF_8);
        } catch (HashSignException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * @param file    文件
     * @param keyword 关键字
     * @return 返回页码、文本块位置和尺寸，（JSON-Array） 返回json串格式: [{"BBoxes":['{"x":'1.2',"y":'2.6',"w":'10.2',"h":'6.2'"}','{"x":'4.2',"y":'6.6',"w":'40.2',"h":'26.2'"}'],"pageIndex":4},
     * {"BBoxes":['{"x":'5.2',"y":'9.6',"w":'20.2',"h":'16.2'"}'],"pageIndex":6}]。
     * pageIndex：关键字所在页码。
     * -x：关键字左下角距离页面左侧水平距离
     * -y：关键字左下角距离页面顶部垂直距离
     * -w：关键字宽度
     * -h：关键字高度
     * @throws Exception
     */

    public static String hashSearchWord(byte[] file, byte[] keyword) throws Exception {
        // The keyword arrives as raw bytes and is passed on without re-encoding, so the caller
        // chooses its encoding; it is checked before the file.
        if (null == keyword || keyword.length == 0) {
            throw new HashSignException("100001", "keyword参数错误");
        }
        if (null == file || file.length == 0) {
            throw new HashSignException("100001", "file参数错误");
        }
        HashSignService testLib = Native.loadLibrary(soOrDllUrl, HashSignService.class);
        int[] q = new int[1];

        // Sizing call with a null buffer; w is then sized from q[0] for the filling call.
        int r = testLib.hashSearchWord(file, file.length, keyword, keyword.length, null, q);
        byte[] w = new byte[q[0]];
        r = testLib.hashSearchWord(file, file.length, keyword, keyword.length, w, q);
        if (r != 0) {
            String hexString = "0x0" + Integer.toHexString(r);
            if (hexString.equals("0x0c000102")) {
                //API接口错误，需要第二次请求接口，设置参数：第一次通过调用这个API接口获取字节流大小
                w = new byte[q[0]];
                r = testLib.hashSearchWord(file, file.length, keyword, keyword.length, w, q);
                if (r != 0) {
                    // Status 201327119 is turned into code "100019" with "未查询到关键字"; any other
                    // failure after the retry keeps its decimal status as the code.
                    if (r == 201327119) {
                        throw new HashSignException("100019", "未查询到关键字");
                    } else {
                        throw new HashSignException(r + "", "关键字位置获取失败");
                    }
                }
            } else {
                // The same mapping applies when a status other than "0x0c000102" comes straight
                // from the filling call.
                if (r == 201327119) {
                    throw new HashSignException("100019", "未查询到关键字");
                } else {
                    throw new HashSignException(r + "", "关键字位置获取失败");
                }
            }
        }
        byte[] len = new byte[q[0]];

        System.arraycopy(w, 0, len, 0, q[0]);
        // The bytes are decoded with the platform default charset, not UTF-8 as in the verify
        // methods, so non-ASCII text in the result depends on the JVM default.
        // hashSearchWordSignAndText runs the same native search and parses its pageIndex and
        // BBoxes fields.
        return new String(len);
    }

    /**
     * 添加文本水印
     *
     * @param inputFile 需要添加水印的文档
     * @param page      水印所在的页码(从0开始计数
     * @param text      水印内容
     * @param font      字体名称
     * @param fontsize  字体大小(磅)
     * @param color_r   字体颜色R
     * @param color_g   字体颜色G
     * @param color_b   字体颜色B
     * @param left      相对于页面左边的距离
     * @param top       相对于页面上边的距离
     * @param width     水印区域宽(毫米) 如果该值为0, 则按照文字实际宽度打印
     * @param height    水印区域高(毫米) 如果该值为0, 则按照文字实际高度打印
     * @param opacity   文字透明度(0-1)
     * @param rotate    文字倾斜角度
     * @return
     * @throws Exception
     */
    public static byte[] addWatermarkText(byte[] inputFile, int page, String text, String font, float fontsize, int color_r, int color_g, int color_b, float left, float top, float width, float height, float opacity, int rotate) throws Exception {
        // Validation order is file, text, font, then the numeric ranges; a null text or font fails
        // with NullPointerException at getBytes, and empty ones are rejected with their own
        // messages.
        if (null == inputFile || inputFile.length == 0) {
            throw new HashSignException("100001", "inputFile参数错误");
        }
        if (null == text.getBytes() || text.getBytes().length == 0) {
            throw new HashSignException("100001", "水印内容不能为空");
        }
        if (null == font.getBytes() || font.getBytes().length == 0) {
            throw new HashSignException("100001", "字体内容不能为空");
        }
        // Colors, font size, position, area and opacity only have to be non-negative here; page
        // and rotate are passed through unchecked.
        if (color_r < 0 || color_g < 0 || color_b < 0 || fontsize < 0 || left < 0 || top < 0 || width < 0 || height < 0 || opacity < 0) {
            throw new HashSignException("100001", "页面参数错误");
        }
        HashSignService testLib = Native.loadLibrary(soOrDllUrl, HashSignService.class);
        int[] q = new int[1];
        // Text and font travel as UTF-8 bytes with their byte lengths; the emptiness checks above
        // used default-charset bytes, which are empty exactly when the string is empty.
        int result = testLib.addWatermarkText(inputFile, inputFile.length, page, text.getBytes(StandardCharsets.UTF_8), text.getBytes(StandardCharsets.UTF_8).length, font.getBytes(StandardCharsets.UTF_8), font.getBytes(StandardCharsets.UTF_8).length, fontsize, color_r, color_g, color_b, left, top, width, height, opacity, rotate, null, q);
        byte[] w = new byte[q[0]];
        result = testLib.addWatermarkText(inputFile, inputFile.length, page, text.getBytes(StandardCharsets.UTF_8), text.getBytes(StandardCharsets.UTF_8).length, font.getBytes(StandardCharsets.UTF_8), font.getBytes(StandardCharsets.UTF_8).length, fontsize, color_r, color_g, color_b, left, top, width, height, opacity, rotate, w, q);
        // A nonzero status other than "0x0c000102" throws "加水印失败" at once; that one status gets a
        // single retry with a buffer resized from q[0].
        if (result != 0) {
            String hexString = "0x0" + Integer.toHexString(result);
            if (hexString.equals("0x0c000102")) {
                //API接口错误，需要第二次请求接口，设置参数：第一次通过调用这个API接口获取字节流大小
                w = new byte[q[0]];
                result = testLib.addWatermarkText(inputFile, inputFile.length, page, text.getBytes(StandardCharsets.UTF_8), text.getBytes(StandardCharsets.UTF_8).length, font.getBytes(StandardCharsets.UTF_8), font.getBytes(StandardCharsets.UTF_8).length, fontsize, color_r, color_g, color_b, left, top, width, height, opacity, rotate, w, q);
                if (result != 0) {
                    throw new HashSignException(result + "", "加水印失败");
                }
            } else {
                throw new HashSignException(result + "", "加水印失败");
            }
        }
        // The watermarked document is trimmed to the q[0] bytes the last call reported.
        byte[] len = new byte[q[0]];
        System.arraycopy(w, 0, len, 0, q[0]);
        return len;
    }

    /**
     * 关键字定位章模式盖章
     *
     * @param docType   文件类型（0：PDF  1：OFD
     * @param inputFile 原文文件数据（byte[]）
     * @param sealId    电子签章id
     * @param userId    客户号
     * @param keyWord   指令（关键字定位转义字符串）
     * @param flag      关键字显示盖章位置(0:在关键字左上角盖章，1:在关键字左下角盖章，2:在关键字上边盖章)
     * @return 签章后的文件数据
     * @throws Exception
     */
    public static byte[] hashKeyWordSignByUserId(int docType, byte[] inputFile, String sealId, String userId, String keyWord, int flag) throws Exception {
        // keyWord is checked first, so a null keyWord throws NullPointerException before docType
        // or flag are examined; a null sealId or userId likewise fails at getBytes further down.
        if (null == keyWord.getBytes() || keyWord.getBytes().length == 0) {
            throw new HashSignException("100001", "keyWord参数错误");
        }
        if (docType != 0 && docType != 1) {
            throw new HashSignException("100001", "docType参数错误");
        }
        // flag must be 0, 1 or 2 and is passed to the native call unchanged.
        if (flag != 0 && flag != 1 && flag != 2) {
            throw new HashSignException("100001", "flag参数错误");
        }
        if (null == inputFile || inputFile.length == 0) {
            throw new HashSignException("100001", "inputFile参数错误");
        }
        if (null == sealId.getBytes() || sealId.getBytes().length == 0) {
            throw new HashSignException("100001", "sealId参数错误");
        }
        if (null == userId.getBytes() || userId.getBytes().length == 0) {
            throw new HashSignException("100001", "userId参数错误");
        }

        HashSignService testLib = Native.loadLibrary(soOrDllUrl, HashSignService.class);
        int[] q = new int[1];
        // authType is fixed at 0, so the userId is sent as the auth value; the keyword instruction
        // string goes as UTF-8 bytes with its byte length.
        int result = testLib.hashKeyWordSignWithAuthType(docType, 0, inputFile, inputFile.length, sealId.getBytes(StandardCharsets.UTF_8), sealId.getBytes(StandardCharsets.UTF_8).length,
                userId.getBytes(StandardCharsets.UTF_8), userId.getBytes(StandardCharsets.UTF_8).length, keyWord.getBytes(StandardCharsets.UTF_8), keyWord.getBytes(StandardCharsets.UTF_8).length, flag, null, q);
        byte[] w = new byte[q[0]];
        result = testLib.hashKeyWordSignWithAuthType(docType, 0, inputFile, inputFile.length, sealId.getBytes(StandardCharsets.UTF_8), sealId.getBytes(StandardCharsets.UTF_8).length,
                userId.getBytes(StandardCharsets.UTF_8), userId.getBytes(StandardCharsets.UTF_8).length, keyWord.getBytes(StandardCharsets.UTF_8), keyWord.getBytes(StandardCharsets.UTF_8).length, flag, w, q);
        // Same retry rule as the other sealing calls: only "0x0c000102" gets a second filling
        // attempt; anything else throws "关键字签章失败" with the decimal status.
        if (result != 0) {
            String hexString = "0x0" + Integer.toHexString(result);
            if (hexString.equals("0x0c000102")) {
                //API接口错误，需要第二次请求接口，设置参数：第一次通过调用这个API接口获取字节流大小
                w = new byte[q[0]];
                result = testLib.hashKeyWordSignWithAuthType(docType, 0, inputFile, inputFile.length, sealId.getBytes(StandardCharsets.UTF_8), sealId.getBytes(StandardCharsets.UTF_8).length,
                        userId.getBytes(StandardCharsets.UTF_8), userId.getBytes(StandardCharsets.UTF_8).length, keyWord.getBytes(StandardCharsets.UTF_8), keyWord.getBytes(StandardCharsets.UTF_8).length, flag, w, q);
                if (result != 0) {
                    throw new HashSignException(result + "", "关键字签章失败");
                }
            } else {
                throw new HashSignException(result + "", "关键字签章失败");
            }
        }
        // The output is trimmed to the length in q[0].
        byte[] len = new byte[q[0]];
        System.arraycopy(w, 0, len, 0, q[0]);

        return len;
    }

    /**
     * 关键字定位章模式盖章
     *
     * @param docType   文件类型（0：PDF  1：OFD
     * @param inputFile 原文文件数据（byte[]）
     * @param sealId    电子签章id
     * @param outUserId 电子签约outUserId
     * @param keyWord   指令（关键字定位转义字符串）
     * @param flag      关键字显示盖章位置
     * @return 签章后的文件数据
     * @throws Exception
     */
    public static byte[] hashKeyWordSignByOutId(int docType, byte[] inputFile, String sealId, String outUserId, String keyWord, int flag) throws Exception {
        // Same checks as the userId variant except that flag is not validated, so any int reaches
        // the native call; an empty outUserId reports "userId参数错误".
        if (null == keyWord.getBytes() || keyWord.getBytes().length == 0) {
            throw new HashSignException("100001", "keyWord参数错误");
        }
        if (docType != 0 && docType != 1) {
            throw new HashSignException("100001", "docType参数错误");
        }
        if (null == inputFile || inputFile.length == 0) {
            throw new HashSignException("100001", "inputFile参数错误");
        }
        if (null == sealId.getBytes() || sealId.getBytes().length == 0) {
            throw new HashSignException("100001", "sealId参数错误");
        }
        if (null == outUserId.getBytes() || outUserId.getBytes().length == 0) {
            throw new HashSignException("100001", "userId参数错误");
        }

        HashSignService testLib = Native.loadLibrary(soOrDllUrl, HashSignService.class);
        int[] q = new int[1];
        // authType is fixed at 1, with outUserId as the auth value; every OutId method in this
        // class passes 1.
        int result = testLib.hashKeyWordSignWithAuthType(docType, 1, inputFile, inputFile.length, sealId.getBytes(StandardCharsets.UTF_8), sealId.getBytes(StandardCharsets.UTF_8).length,
                outUserId.getBytes(StandardCharsets.UTF_8), outUserId.getBytes(StandardCharsets.UTF_8).length, keyWord.getBytes(StandardCharsets.UTF_8), keyWord.getBytes(StandardCharsets.UTF_8).length, flag, null, q);
        byte[] w = new byte[q[0]];
        result = testLib.hashKeyWordSignWithAuthType(docType, 1, inputFile, inputFile.length, sealId.getBytes(StandardCharsets.UTF_8), sealId.getBytes(StandardCharsets.UTF_8).length,
                outUserId.getBytes(StandardCharsets.UTF_8), outUserId.getBytes(StandardCharsets.UTF_8).length, keyWord.getBytes(StandardCharsets.UTF_8), keyWord.getBytes(StandardCharsets.UTF_8).length, flag, w, q);
        // Retry and failure handling match hashKeyWordSignByUserId.
        if (result != 0) {
            String hexString = "0x0" + Integer.toHexString(result);
            if (hexString.equals("0x0c000102")) {
                //API接口错误，需要第二次请求接口，设置参数：第一次通过调用这个API接口获取字节流大小
                w = new byte[q[0]];
                result = testLib.hashKeyWordSignWithAuthType(docType, 1, inputFile, inputFile.length, sealId.getBytes(StandardCharsets.UTF_8), sealId.getBytes(StandardCharsets.UTF_8).length,
                        outUserId.getBytes(StandardCharsets.UTF_8), outUserId.getBytes(StandardCharsets.UTF_8).length, keyWord.getBytes(StandardCharsets.UTF_8), keyWord.getBytes(StandardCharsets.UTF_8).length, flag, w, q);
                if (result != 0) {
                    throw new HashSignException(result + "", "关键字签章失败");
                }
            } else {
                throw new HashSignException(result + "", "关键字签章失败");
            }
        }
        byte[] len = new byte[q[0]];
        System.arraycopy(w, 0, len, 0, q[0]);

        return len;
    }


    //P7签名************************************************************************************************************************************************************************
    /**
     * 签名/验签SDK接口，签署P7格式的电子签名（签署PDF、OFD文档）
     *
     * @param docType    文件类型(0：PDF  1：OFD)
     * @param authType   认证类型
     * @param sourceFile 原文文件(byte[])
     * @param priKeyId   私钥id
     * @param authValue  认证值
     * @param lockFlag   锁定标志
     * @return 签名后的文件数据
     * @throws Exception 异常
     */
    public static byte[] hashSignP7(int docType, int authType, byte[] sourceFile, String priKeyId, String authValue, int lockFlag) throws Exception {
        // priKeyType is fixed at 0 and all validation is left to hashSignWithAuthTypeP7; authType
        // and lockFlag pass through unchecked.
        int priKeyType = 0;
        return hashSignWithAuthTypeP7(docType, authType, priKeyType, lockFlag, sourceFile, priKeyId, authValue);
    }


    /**
     * 签名/验签SDK接口，签署P7格式的电子签名（签署PDF、OFD文档）
     * @param docType
     * @param authType
     * @param priKeyType
     * @param lockFlag
     * @param sourceFile
     * @param priKeyId
     * @param authValue
     * @return
     * @throws Exception
     */
    public static byte[] hashSignWithAuthTypeP7(int docType, int authType, int priKeyType, int lockFlag, byte[] sourceFile, String priKeyId, String authValue) throws Exception {
        // Only the file, priKeyId, docType and authValue are validated; authType, priKeyType and
        // lockFlag go to the native call unchecked, and a null authValue fails with
        // NullPointerException at getBytes.
        if (null == sourceFile || sourceFile.length == 0 || null == priKeyId || "".equals(priKeyId)) {
            throw new HashSignException("100001", "sourceFile参数错误");
        }
        if (docType != 0 && docType != 1) {
            throw new HashSignException("100001", "docType参数错误");
        }
        if (null == authValue.getBytes() || authValue.getBytes().length == 0) {
            throw new HashSignException("100001", "认证类型参数错误");
        }

        HashSignService testLib = Native.loadLibrary(soOrDllUrl, HashSignService.class);
        int result = -1;
        int[] a = new int[1];
        // Sizing call with a null buffer; a[0] receives the needed length and this status is
        // overwritten.
        result = testLib.hashSignWithAuthTypeP7(docType, authType, sourceFile, sourceFile.length, priKeyId.getBytes(StandardCharsets.UTF_8), priKeyId.getBytes(StandardCharsets.UTF_8).length,
                authValue.getBytes(StandardCharsets.UTF_8), authValue.getBytes(StandardCharsets.UTF_8).length, priKeyType, lockFlag, null, a);

        byte[] b = new byte[a[0]];
        result = testLib.hashSignWithAuthTypeP7(docType, authType, sourceFile, sourceFile.length, priKeyId.getBytes(StandardCharsets.UTF_8), priKeyId.getBytes(StandardCharsets.UTF_8).length,
                authValue.getBytes(StandardCharsets.UTF_8), authValue.getBytes(StandardCharsets.UTF_8).length, priKeyType, lockFlag, b, a);
        // One reallocating retry for "0x0c000102"; any other failure, or a failed retry, throws
        // "签章失败" with the decimal status.
        if (result != 0) {
            String hexString = "0x0" + Integer.toHexString(result);
            if (hexString.equals("0x0c000102")) {
                b = new byte[a[0]];
                result = testLib.hashSignWithAuthTypeP7(docType, authType, sourceFile, sourceFile.length, priKeyId.getBytes(StandardCharsets.UTF_8), priKeyId.getBytes(StandardCharsets.UTF_8).length,
                        authValue.getBytes(StandardCharsets.UTF_8), authValue.getBytes(StandardCharsets.UTF_8).length, priKeyType, lockFlag, b, a);
                if (result != 0) {
                    throw new HashSignException(result + "", "签章失败");
                }
            } else {
                throw new HashSignException(result + "", "签章失败");
            }
        }
        // Returns the first a[0] bytes of the signed document.
        byte[] len = new byte[a[0]];
        System.arraycopy(b, 0, len, 0, a[0]);
        return len;
    }

    /**
     * 取印章信息中的第一项做P7签名
     *
     * @param docType       文档类型（0:PDF  1:OFD）
     * @param inputFile     原文文件数据
     * @param sealsTotal    印章个数
     * @param sealSignParam 印章信息
     * @return
     * @throws Exception
     */
    public static byte[] batchHashSignByUserIdP7(int docType, byte[] inputFile, int sealsTotal, String sealSignParam) throws Exception {
        // Defaults for the P7 call; priKeyId and authValue are overwritten from the first seal
        // entry.
        int priKeyType = 0;
        int lockFlag = 0;
        String priKeyId = "";
        String authValue = "";

        try {
            // A null or unparsable sealSignParam, an empty list, or a first entry whose values are
            // not strings all fall into the catch below and surface as "sealSignParam参数错误" with
            // code "100001".
            List<Map<String, Object>> sealParams = JSONArray.parseObject(sealSignParam, List.class);
            if (sealParams.size() == 0) {
                // This exception is itself caught by the surrounding catch and replaced by an
                // identical one.
                throw new HashSignException("100001", "sealSignParam参数错误");
            }
            Map<String, Object> map = sealParams.get(0);
            // A missing userId or sealId key yields null, which hashSignWithAuthTypeP7 then
            // rejects: a null sealId as HashSignException, a null authValue as
            // NullPointerException.
            authValue = (String) map.get("userId");
            priKeyId = (String) map.get("sealId");
        } catch (Exception e) {
            throw new HashSignException("100001", "sealSignParam参数错误");
        }

        // Uses authType 0, priKeyType 0 and lockFlag 0.
        return hashSignWithAuthTypeP7(docType, 0, priKeyType, lockFlag, inputFile, priKeyId, authValue);
    }

    /**
     * 取印章信息中的第一项做P7签名
     *
     * @param docType       文档类型（0:PDF  1:OFD）
     * @param inputFile     原文文件数据
     * @param sealsTotal    印章个数
     * @param sealSignParam 印章信息
     * @return
     * @throws Exception
     */
    public static byte[] batchHashSignByOutIdP7(int docType, byte[] inputFile, int sealsTotal, String sealSignParam) throws Exception {
        int priKeyType = 0;
        int lockFlag = 0;
        String priKeyId = "";
        String authValue = "";

        try {
            List<Map<String, Object>> sealParams = JSONArray.parseObject(sealSignParam, List.class);
            if (sealParams.size() == 0) {
                throw new HashSignException("100001", "sealSignParam参数错误");
            }
            Map<String, Object> map = sealParams.get(0);
            // Same as the userId variant, but the auth value is read from outUserId.
            authValue = (String) map.get("outUserId");
            priKeyId = (String) map.get("sealId");
        } catch (Exception e) {
            throw new HashSignException("100001", "sealSignParam参数错误");
        }

        // authType 1 pairs with the outUserId value, as in the other OutId methods.
        return hashSignWithAuthTypeP7(docType, 1, priKeyType, lockFlag, inputFile, priKeyId, authValue);
    }


    /**
     * Runs the same native verification as hashVerifySign, but with a single fill and no retry, no
     * special mapping for the not-found status, and HashSignException thrown directly rather than
     * wrapped.
     */
    public static String hashVerifySignP7(int docType, byte[] file) throws Exception {
        if (docType != 0 && docType != 1) {
            throw new HashSignException("100001", "docType参数错误");
        }
        if (null == file || file.length == 0) {
            throw new HashSignException("100001", "file参数错误");
        }
        HashSignService testLib = Native.loadLibrary(soOrDllUrl, HashSignService.class);
        int[] q = new int[1];
        // Sizing call with a null buffer; q[0] receives the report length.
        int r = testLib.hashVerifySealAndSign(file, file.length, docType, null, q);

        byte[] w = new byte[q[0]];
        r = testLib.hashVerifySealAndSign(file, file.length, docType, w, q);
        if (r != 0) {
            throw new HashSignException(r + "", "验章失败");
        }
        byte[] len = new byte[q[0]];
        System.arraycopy(w, 0, len, 0, q[0]);
        // The report is decoded as UTF-8 text.
        return new String(len, StandardCharsets.UTF_8);
    }

    /**
     * 加签名专用关门章
     *
     * @param docType    文件类型（0：PDF  1：OFD
     * @param authType   认证类型（0：传客户号  1：传客商编码
     * @param sourceFile 原文文件数据（byte[]）
     * @param sealId     电子签章id
     * @param authValue  认证值
     * @param page       印章放置页码
     * @param left       坐标系中印章放置位置离该页左边的距离
     * @param top        坐标系中印章放置位置离该页上边的距离
     * @return
     * @throws Exception
     */
    public static byte[] addCloseSignatureWithAuthType(int docType, int authType, byte[] sourceFile, String sealId, String authValue, int page, float left, float top) throws Exception {
        // docType and authType are not range-checked here, only the file, sealId, position and
        // authValue; a null authValue throws NullPointerException at getBytes.
        if (null == sourceFile || sourceFile.length == 0 || null == sealId || "".equals(sealId)) {
            throw new HashSignException("100001", "sourceFile参数错误");
        }
        if (page < 0 || left < 0 || top < 0) {
            throw new HashSignException("100001", "page参数错误");
        }
        if (null == authValue.getBytes() || authValue.getBytes().length == 0) {
            throw new HashSignException("100001", "outuserId参数错误");
        }

        HashSignService testLib = Native.loadLibrary(soOrDllUrl, HashSignService.class);
        int result = -1;
        int[] a = new int[1];
        // Sizing call with a null buffer; the filling call below reuses identical arguments plus
        // buffer b.
        result = testLib.addCloseSignatureWithAuthType(docType, authType, sourceFile, sourceFile.length, sealId.getBytes(StandardCharsets.UTF_8), sealId.getBytes(StandardCharsets.UTF_8).length,
                authValue.getBytes(StandardCharsets.UTF_8), authValue.getBytes(StandardCharsets.UTF_8).length, page, left, top, null, a);

        byte[] b = new byte[a[0]];
        result = testLib.addCloseSignatureWithAuthType(docType, authType, sourceFile, sourceFile.length, sealId.getBytes(StandardCharsets.UTF_8), sealId.getBytes(StandardCharsets.UTF_8).length,
                authValue.getBytes(StandardCharsets.UTF_8), authValue.getBytes(StandardCharsets.UTF_8).length, page, left, top, b, a);

        // Only "0x0c000102" earns one more attempt; every other failure, or a failed retry, throws
        // "加关门章签章失败" with the decimal status.
        if (result != 0) {
            String hexString = "0x0" + Integer.toHexString(result);
            if (hexString.equals("0x0c000102")) {
                b = new byte[a[0]];
                result = testLib.addCloseSignatureWithAuthType(docType, authType, sourceFile, sourceFile.length, sealId.getBytes(StandardCharsets.UTF_8), sealId.getBytes(StandardCharsets.UTF_8).length,
                        authValue.getBytes(StandardCharsets.UTF_8), authValue.getBytes(StandardCharsets.UTF_8).length, page, left, top, b, a);
                if (result != 0) {
                    throw new HashSignException(result + "", "加关门章签章失败");
                }
            } else {
                throw new HashSignException(result + "", "加关门章签章失败");
            }
        }
        // The result is trimmed to a[0] bytes.
        byte[] len = new byte[a[0]];
        System.arraycopy(b, 0, len, 0, a[0]);
        return len;
    }

    /**
     * 删除指定用户签章
     *
     * @param uiDocType  文件类型（0：PDF  1：OFD）
     * @param uiAuthType 认证类型（0：传客户号  1：传客商编码）
     * @param sourceFile 原文文件数据（byte[]）
     * @param authValue  线上客商传客商编码
     * @return
     * @throws Exception
     */
    public static byte[] removeSignatureWithAuthType(int uiDocType, int uiAuthType, byte[] sourceFile, String authValue) throws Exception {
        // Only the file is validated; doc type, auth type and authValue go to the native call as
        // given, and a null authValue throws NullPointerException when its bytes are taken.
        if (null == sourceFile || sourceFile.length == 0) {
            throw new HashSignException("100001", "sourceFile参数错误");
        }
        HashSignService testLib = Native.loadLibrary(soOrDllUrl, HashSignService.class);
        int result = -1;
        int[] a = new int[1];
        // Sizing call with a null buffer; a[0] receives the length of the document after removal.
        result = testLib.removeSignatureWithAuthType(uiDocType, uiAuthType, sourceFile, sourceFile.length, authValue.getBytes(StandardCharsets.UTF_8), authValue.getBytes(StandardCharsets.UTF_8).length, null, a);

        byte[] b = new byte[a[0]];
        result = testLib.removeSignatureWithAuthType(uiDocType, uiAuthType, sourceFile, sourceFile.length, authValue.getBytes(StandardCharsets.UTF_8), authValue.getBytes(StandardCharsets.UTF_8).length, b, a);
        // Retry rule as elsewhere, with "删除签章失败" as the message.
        if (result != 0) {
            String hexString = "0x0" + Integer.toHexString(result);
            if (hexString.equals("0x0c000102")) {
                b = new byte[a[0]];
                result = testLib.removeSignatureWithAuthType(uiDocType, uiAuthType, sourceFile, sourceFile.length, authValue.getBytes(StandardCharsets.UTF_8), authValue.getBytes(StandardCharsets.UTF_8).length, b, a);
                if (result != 0) {
                    throw new HashSignException(result + "", "删除签章失败");
                }
            } else {
                throw new HashSignException(result + "", "删除签章失败");
            }
        }
        byte[] len = new byte[a[0]];
        System.arraycopy(b, 0, len, 0, a[0]);
        return len;
    }

    /**
     * 判断文檔是否已加关门
     *
     * @param sourceFile 原文文件数据（byte[]）
     * @return
     * @throws Exception
     */
    public static int getFileLockStatus(byte[] sourceFile) throws Exception {
        if (null == sourceFile || sourceFile.length == 0) {
            throw new HashSignException("100001", "sourceFile参数错误");
        }
        HashSignService testLib = Native.loadLibrary(soOrDllUrl, HashSignService.class);
        int result = -1;
        int[] a = new int[1];

        // Single call with no output buffer: the status is the return value, and the answer
        // written to a[0] is returned only when the status is 0.
        result = testLib.getFileLockStatus(sourceFile, sourceFile.length, a);
        if (result != 0) {
            throw new HashSignException(result + "", "不能判断最后一个章是否为关门章");
        }

        return a[0];
    }

    /**
     * 判断文档最后一个章是否为关门章
     *
     * @param sourceFile 原文文件数据（byte[]）
     * @return
     * @throws Exception
     */
    public static int getLastSignType(byte[] sourceFile) throws Exception {
        if (null == sourceFile || sourceFile.length == 0) {
            throw new HashSignException("100001", "sourceFile参数错误");
        }
        HashSignService testLib = Native.loadLibrary(soOrDllUrl, HashSignService.class);
        int result = -1;
        int[] a = new int[1];

        // Same single-call shape as getFileLockStatus; a[0] starts at 0, so it stays 0 if the
        // native side writes nothing.
        result = testLib.getLastSignType(sourceFile, sourceFile.length, a);
        if (result != 0) {
            throw new HashSignException(result + "", "不能判断最后一个章是否为关门章");
        }
        return a[0];
    }

    // 定位关键字并合成关键字盖章
    public static byte[] hashSearchWordSignAndText(byte[] file,
                                                   int addTextFlag,
                                                   String sealId,
                                                   String outuserId,
                                                   String keyword,
                                                   int number,
                                                   float X,
                                                   float Y,
                                                   int flag,
                                                   String text,
                                                   String font,
                                                   float fontsize,
                                                   int color_r,
                                                   int color_g,
                                                   int color_b,
                                                   float leftX,
                                                   float topY,
                                                   float width,
                                                   float height,
                                                   float opacity,
                                                   int rotate) throws Exception {
        // Finds the keyword, then either seals every matching page through one batch call (number
        // 0) or seals only the number-th matching page through a single call; with addTextFlag 1 a
        // text watermark is placed beside each seal first. A null keyword throws
        // NullPointerException here.
        if (null == keyword.getBytes() || keyword.getBytes().length == 0) {
            throw new HashSignException("100001", "keyWord参数错误");
        }
        if (null == file || file.length == 0) {
            throw new HashSignException("100001", "file参数错误");
        }
        // Declared outside the loop, so a page entry whose BBoxes list is empty reuses the
        // position from the previous entry, or 0 for the first.
        float Xlocation = 0.0f;
        float Ylocation = 0.0f;

        // newFile stays null until a watermark is added; the sealing steps use newFile when it is
        // set and the original file otherwise.
        byte[] newFile = null;
        List<Map<String, Object>> sealList = null;

        HashSignService testLib = Native.loadLibrary(soOrDllUrl, HashSignService.class);
        int[] q = new int[1];


        // This search uses a single sized call plus a copy, and fails as hashSearchWord does.
        int r = testLib.hashSearchWord(file, file.length, keyword.getBytes(StandardCharsets.UTF_8), keyword.getBytes(StandardCharsets.UTF_8).length, null, q);
        // w is sized from the length reported by the sizing call above; here the keyword goes as
        // UTF-8 bytes, whereas hashSearchWord takes bytes encoded by the caller.
        byte[] w = new byte[q[0]];
        r = testLib.hashSearchWord(file, file.length, keyword.getBytes(StandardCharsets.UTF_8), keyword.getBytes(StandardCharsets.UTF_8).length, w, q);
        // Status 201327119 is checked first and becomes "100019"; there is no reallocating retry,
        // so any other nonzero status, "0x0c000102" included, throws "关键字位置获取失败" with its decimal
        // code.
        if (r == 201327119) {
            throw new HashSignException("100019", "未查询到关键字");
        } else if (r != 0) {
            throw new HashSignException(r + "", "关键字位置获取失败");
        }

        byte[] len = new byte[q[0]];
        System.arraycopy(w, 0, len, 0, q[0]);
        // Decoded with the platform default charset, as in hashSearchWord.
        String result = new String(len);
        if ("".equals(result)) {
            throw new HashSignException( "100001","关键字返回结果为null");
        }
        // JSON.parse yields a list for array text; text holding a JSON object makes this cast fail
        // with ClassCastException, which is not caught here.
        List<Map<String, Object>> keyWordList = (List<Map<String, Object>>) JSON.parse(result);
        if (null == keyWordList || keyWordList.size() <= 0) {
            throw new HashSignException("100001", "关键字返回结果为null");
        }
        // With flag 1 the page entries are reversed, so number counts from the last match: for
        // entries on pages 2, 5 and 7, number 1 picks page 7. For number 0 the reversal only
        // changes the order of the seals and watermarks.
        if (flag == 1) {
            Collections.reverse(keyWordList);
        }
        //定位关键字并合成关键字盖章
        sealList = new ArrayList<Map<String, Object>>();
        // Entries are per page: number 0 processes all of them, a positive number acts only on
        // entry number counted from 1, and a number larger than the list size matches none.
        for (int i = 0; i < keyWordList.size(); i++) {
            if (number == 0) {
                // pageIndex is cast to Integer, so a page number parsed as another type throws
                // ClassCastException.
                Integer pageIndex = (Integer) keyWordList.get(i).get("pageIndex");
                // BBoxes is turned back into text and parsed again to get a list of box maps
                // holding x and y.
                String bBoxes = keyWordList.get(i).get("BBoxes").toString();
                List<Map<String, Object>> locationList = (List<Map<String, Object>>) JSON.parse(bBoxes);
                // When a page has several boxes each iteration overwrites the position, so only
                // the last box is used: boxes at x 1.2 and 4.2 leave Xlocation based on 4.2.
                for (Map<String, Object> locationMap : locationList) {
                    Xlocation = Float.parseFloat(locationMap.get("x").toString());
                    // X and Y are millimetre offsets converted to points by 72/25.4, about 2.835
                    // points per mm, so X = 10 adds about 28.35. The arithmetic runs in double and
                    // the compound assignment narrows it back to float.
                    Xlocation += X * 72 / 25.4;
                    Ylocation = Float.parseFloat(locationMap.get("y").toString());
                    Ylocation += Y * 72 / 25.4;
                }
                // One seal entry per page, with authType 1, outuserId as authValue and the
                // computed position; batchHashSign later receives this list as JSON.
                Map<String, Object> map = new HashMap<>();
                map.put("sealId", sealId);
                map.put("authType", 1);
                map.put("authValue", outuserId);
                map.put("page", pageIndex);
                map.put("left", Xlocation);
                map.put("top", Ylocation);
                sealList.add(map);
                //addTextFlag为1需要添加文本水印
                if (1 == addTextFlag) {
                    // The watermark sits at the seal position shifted by leftX and topY
                    // millimetres, converted the same way; Xlocation 100 with leftX 5 gives about
                    // 114.17.
                    float leftLocation = (float) (Xlocation + leftX * 72 / 25.4);
                    // Each watermark is applied to the output of the previous one, so with several
                    // pages all watermarks accumulate in newFile.
                    float topLocation = (float) (Ylocation + topY * 72 / 25.4);
                    //调用添加文本水印接口
                    newFile = addWatermarkText(newFile != null ? newFile : file, pageIndex, text, font, fontsize, color_r, color_g, color_b, leftLocation, topLocation, width, height, opacity, rotate);
                }
            }

            // number 0 never equals i + 1, so this branch runs only for a positive number; it ends
            // the method by sealing just that page through hashSignWithAuthType with docType 0 and
            // authType 1.
            if (number == (i + 1)) {
                Integer pageIndex = (Integer) keyWordList.get(i).get("pageIndex");
                String bBoxes = keyWordList.get(i).get("BBoxes").toString();
                List<Map<String, Object>> locationList = (List<Map<String, Object>>) JSON.parse(bBoxes);
                // Same last-box rule and millimetre-to-point offsets as in the number 0 branch.
                for (Map<String, Object> locationMap : locationList) {
                    Xlocation = Float.parseFloat(locationMap.get("x").toString());
                    Xlocation += X * 72 / 25.4;
                    Ylocation = Float.parseFloat(locationMap.get("y").toString());
                    Ylocation += Y * 72 / 25.4;
                }
                //addTextFlag为1需要添加文本水印
                if (1 == addTextFlag) {
                    // In this branch the watermark is applied to the original file, and the
                    // sealing call below then uses that watermarked copy.
                    float leftLocation = (float) (Xlocation + leftX * 72 / 25.4);
                    float topLocation = (float) (Ylocation + topY * 72 / 25.4);
                    //调用添加文本水印接口
                    newFile = addWatermarkText(file, pageIndex, text, font, fontsize, color_r, color_g, color_b, leftLocation, topLocation, width, height, opacity, rotate);
                }
                //关键字定位盖章
                return hashSignWithAuthType(0, 1, newFile != null ? newFile : file, sealId, outuserId, pageIndex, Xlocation, Ylocation);
            }
        }

        // Reached only when number is 0 or no entry matched; with no match the list is empty, and
        // "[]" goes out with a count of 0, which batchHashSign's checks accept.
        String sealJson = JSON.toJSONString(sealList);
        // 根据页码批量盖章
        return batchHashSign(0, newFile != null ? newFile : file, sealList.size(), sealJson);
    }

    /**
     * 首次签名专用关门章
     *
     * @param sourceFile 原文文件数据（byte[]）
     * @param outUserId  电子签约outUserId
     * @param page       印章放置页码
     * @param left       坐标系中印章放置位置离该页左边的距离
     * @param top        坐标系中印章放置位置离该页上边的距离
     * @return
     * @throws Exception
     */
    public static byte[] genAnnotOrigin(byte[] sourceFile, String sealId, String userId, String outUserId, int page, float left, float top) throws Exception {
        // userId is not validated: a null userId throws NullPointerException when the native
        // arguments are built, and an empty one is sent as a zero-length buffer.
        if (null == sourceFile || sourceFile.length == 0 || null == sealId || "".equals(sealId)) {
            throw new HashSignException("100001", "sourceFile参数错误");
        }
        if (page < 0 || left < 0 || top < 0) {
            throw new HashSignException("100001", "page参数错误");
        }
        if (null == outUserId.getBytes() || outUserId.getBytes().length == 0) {
            throw new HashSignException("100001", "outUserId参数错误");
        }

        HashSignService testLib = Native.loadLibrary(soOrDllUrl, HashSignService.class);
        int result = -1;
        int[] a = new int[1];
        // Sizing call with a null buffer; a[0] receives the needed length.
        result = testLib.genAnnotOrigin(sourceFile, sourceFile.length, sealId.getBytes(StandardCharsets.UTF_8), sealId.getBytes(StandardCharsets.UTF_8).length,
                userId.getBytes(StandardCharsets.UTF_8), userId.getBytes(StandardCharsets.UTF_8).length,
                outUserId.getBytes(StandardCharsets.UTF_8), outUserId.getBytes(StandardCharsets.UTF_8).length, page, left, top, null, a);

        byte[] b = new byte[a[0]];
        result = testLib.genAnnotOrigin(sourceFile, sourceFile.length, sealId.getBytes(StandardCharsets.UTF_8), sealId.getBytes(StandardCharsets.UTF_8).length,
                userId.getBytes(StandardCharsets.UTF_8), userId.getBytes(StandardCharsets.UTF_8).length,
                outUserId.getBytes(StandardCharsets.UTF_8), outUserId.getBytes(StandardCharsets.UTF_8).length, page, left, top, b, a);
        // One reallocating retry for "0x0c000102"; other failures throw "签章失败" with the decimal
        // status.
        if (result != 0) {
            String hexString = "0x0" + Integer.toHexString(result);
            if (hexString.equals("0x0c000102")) {
                b = new byte[a[0]];
                result = testLib.genAnnotOrigin(sourceFile, sourceFile.length, sealId.getBytes(StandardCharsets.UTF_8), sealId.getBytes(StandardCharsets.UTF_8).length,
                        userId.getBytes(StandardCharsets.UTF_8), userId.getBytes(StandardCharsets.UTF_8).length,
                        outUserId.getBytes(StandardCharsets.UTF_8), outUserId.getBytes(StandardCharsets.UTF_8).length, page, left, top, b, a);
                if (result != 0) {
                    throw new HashSignException(result + "", "签章失败");
                }
            } else {
                throw new HashSignException(result + "", "签章失败");
            }
        }
        byte[] len = new byte[a[0]];
        System.arraycopy(b, 0, len, 0, a[0]);
        return len;
    }

    /**
     * 批量文档
     *
     * @param inputFile     原文文件数据
     * @param sealsTotal    印章个数
     * @param sealSignParam 印章信息
     * @return
     * @throws Exception
     */
    public static byte[] genAnnotOriginByBatchSign(byte[] inputFile, int sealsTotal, String sealSignParam) throws Exception {
        // Same checks as batchHashSign but with no doc type; sealSignParam is forwarded verbatim,
        // with no rewriting of its entries.
        if (null == inputFile || inputFile.length == 0) {
            throw new HashSignException("100001", "参数错误");
        }
        if (null == sealSignParam || "".equals(sealSignParam)) {
            throw new HashSignException("100001", "参数错误");
        }
        if (sealsTotal < 0) {
            throw new HashSignException("100001", "参数错误");
        }

        HashSignService testLib = Native.loadLibrary(soOrDllUrl, HashSignService.class);
        byte[] param = sealSignParam.getBytes(StandardCharsets.UTF_8);
        int[] i = new int[1];
        // Sizing call with a null buffer; i[0] receives the output length.
        int result = testLib.genAnnotOriginByBatchSign(inputFile, inputFile.length, sealsTotal, param, param.length, null, i);

        byte[] y = new byte[i[0]];
        result = testLib.genAnnotOriginByBatchSign(inputFile, inputFile.length, sealsTotal, param, param.length, y, i);
        // Retry rule as in batchHashSign, with "批量签章失败" as the message.
        if (result != 0) {
            String hexString = "0x0" + Integer.toHexString(result);
            if (hexString.equals("0x0c000102")) {
                y = new byte[i[0]];
                result = testLib.genAnnotOriginByBatchSign(inputFile, inputFile.length, sealsTotal, param, param.length, y, i);
                if (result != 0) {
                    throw new HashSignException(result + "", "批量签章失败");
                }
            } else {
                throw new HashSignException(result + "", "批量签章失败");
            }
        }
        byte[] len = new byte[i[0]];
        System.arraycopy(y, 0, len, 0, i[0]);
        return len;
    }

    /**
     * 首次签名专用关门章
     *
     * @param inputFile 原文文件数据（byte[]）
     * @param userId    电子签约客户号
     * @param outUserId 电子签约outUserId
     * @param keyWord   指令（关键字定位转义字符串）
     * @param flag      关键字显示盖章位置
     * @return
     * @throws Exception
     */
    public static byte[] genAnnotOriginByKeyWord(byte[] inputFile, String sealId, String userId, String outUserId, String keyWord, int flag) throws Exception {
        // keyWord, file, sealId and outUserId are checked in that order, with null strings failing
        // as NullPointerException; userId and flag are passed unchecked.
        if (null == keyWord.getBytes() || keyWord.getBytes().length == 0) {
            throw new HashSignException("100001", "keyWord参数错误");
        }
        if (null == inputFile || inputFile.length == 0) {
            throw new HashSignException("100001", "inputFile参数错误");
        }
        if (null == sealId.getBytes() || sealId.getBytes().length == 0) {
            throw new HashSignException("100001", "sealId参数错误");
        }
        if (null == outUserId.getBytes() || outUserId.getBytes().length == 0) {
            throw new HashSignException("100001", "userId参数错误");
        }

        HashSignService testLib = Native.loadLibrary(soOrDllUrl, HashSignService.class);
        int[] q = new int[1];
        // Sizing call; the keyword instruction and every id go as UTF-8 buffers with their byte
        // lengths.
        int result = testLib.genAnnotOriginByKeyWord(inputFile, inputFile.length, sealId.getBytes(StandardCharsets.UTF_8), sealId.getBytes(StandardCharsets.UTF_8).length,
                userId.getBytes(StandardCharsets.UTF_8), userId.getBytes(StandardCharsets.UTF_8).length,
                outUserId.getBytes(StandardCharsets.UTF_8), outUserId.getBytes(StandardCharsets.UTF_8).length, keyWord.getBytes(StandardCharsets.UTF_8), keyWord.getBytes(StandardCharsets.UTF_8).length, flag, null, q);

        byte[] w = new byte[q[0]];
        result = testLib.genAnnotOriginByKeyWord(inputFile, inputFile.length, sealId.getBytes(StandardCharsets.UTF_8), sealId.getBytes(StandardCharsets.UTF_8).length,
                userId.getBytes(StandardCharsets.UTF_8), userId.getBytes(StandardCharsets.UTF_8).length,
                outUserId.getBytes(StandardCharsets.UTF_8), outUserId.getBytes(StandardCharsets.UTF_8).length, keyWord.getBytes(StandardCharsets.UTF_8), keyWord.getBytes(StandardCharsets.UTF_8).length, flag, w, q);
        // Only "0x0c000102" gets a second filling attempt; other failures throw "关键字签章失败".
        if (result != 0) {
            String hexString = "0x0" + Integer.toHexString(result);
            if (hexString.equals("0x0c000102")) {
                w = new byte[q[0]];
                result = testLib.genAnnotOriginByKeyWord(inputFile, inputFile.length, sealId.getBytes(StandardCharsets.UTF_8), sealId.getBytes(StandardCharsets.UTF_8).length,
                        userId.getBytes(StandardCharsets.UTF_8), userId.getBytes(StandardCharsets.UTF_8).length,
                        outUserId.getBytes(StandardCharsets.UTF_8), outUserId.getBytes(StandardCharsets.UTF_8).length, keyWord.getBytes(StandardCharsets.UTF_8), keyWord.getBytes(StandardCharsets.UTF_8).length, flag, w, q);
                if (result != 0) {
                    throw new HashSignException(result + "", "关键字签章失败");
                }
            } else {
                throw new HashSignException(result + "", "关键字签章失败");
            }
        }
        byte[] len = new byte[q[0]];
        System.arraycopy(w, 0, len, 0, q[0]);
        return len;
    }

    /**
     * 老印章加关闭签章申请接口
     *
     * @param sourceFile 原文文件数据（byte[]）
     * @param userId     客户号
     * @param outUserId  电子签约outUserId
     * @param sealId     老版本印章ID
     * @return
     * @throws Exception
     */
    public static byte[] genAnnotOriginForOldFile(byte[] sourceFile, String userId, String outUserId, String sealId) throws Exception {
        // Only the file and outUserId are validated; a null sealId throws NullPointerException
        // when its bytes are taken.
        if (null == sourceFile || sourceFile.length == 0 || null == outUserId || "".equals(outUserId)) {
            throw new HashSignException("100001", "sourceFile参数错误");
        }

        HashSignService testLib = Native.loadLibrary(soOrDllUrl, HashSignService.class);
        int result = -1;
        int[] a = new int[1];
        result = testLib.genAnnotOriginForOldFile(sourceFile, sourceFile.length, null, 0,
                outUserId.getBytes(StandardCharsets.UTF_8), outUserId.getBytes(StandardCharsets.UTF_8).length,
                sealId.getBytes(StandardCharsets.UTF_8), sealId.getBytes(StandardCharsets.UTF_8).length, null, a);

        byte[] b = new byte[a[0]];
        result = testLib.genAnnotOriginForOldFile(sourceFile, sourceFile.length, null, 0,
                outUserId.getBytes(StandardCharsets.UTF_8), outUserId.getBytes(StandardCharsets.UTF_8).length,
                sealId.getBytes(StandardCharsets.UTF_8), sealId.getBytes(StandardCharsets.UTF_8).length, b, a);
        // Retry rule as in the other sealing calls, with "签章失败" as the message.
        if (result != 0) {
            String hexString = "0x0" + Integer.toHexString(result);
            if (hexString.equals("0x0c000102")) {
                b = new byte[a[0]];
                result = testLib.genAnnotOriginForOldFile(sourceFile, sourceFile.length, null, 0,
                        outUserId.getBytes(StandardCharsets.UTF_8), outUserId.getBytes(StandardCharsets.UTF_8).length,
                        sealId.getBytes(StandardCharsets.UTF_8), sealId.getBytes(StandardCharsets.UTF_8).length, b, a);
                if (result != 0) {
                    throw new HashSignException(result + "", "签章失败");
                }
            } else {
                throw new HashSignException(result + "", "签章失败");
            }
        }

        byte[] len = new byte[a[0]];
        System.arraycopy(b, 0, len, 0, a[0]);
        return len;
    }

    /**
     * 骑缝章签署
     *
     * @param docType    文件类型(0：PDF  1：OFD)
     * @param authType   电子签约认证类型
     * @param sourceFile 原文文件(byte[])
     * @param sealId     印章id：电子签约提供
     * @param authValue  电子签约客户号
     * @param page       印章放置页码
     * @param left       相对于页面左边的距离
     * @param top        相对于页面上边的距离
     * @param mainSeal   跨页合成主印章标志
     * @param posY       印章y轴位置
     * @param pageCount  骑缝签署页数
     * @return byte [] 签署完成的文档
     */
    public static byte[] hashMultiSignWithAuthType(int docType, int authType, byte[] sourceFile, String sealId, String authValue, int page, float left, float top, int mainSeal, float posY, int pageCount) throws Exception {
        // Checks the file, sealId, position, docType, authType (0, 1 or 2) and authValue;
        // mainSeal, posY and pageCount go to the native call unchecked.
        if (null == sourceFile || sourceFile.length == 0 || null == sealId || "".equals(sealId)) {
            throw new HashSignException("100001", "sourceFile参数错误");
        }
        if (page < 0 || left < 0 || top < 0) {
            throw new HashSignException("100001", "page参数错误");
        }

        if (docType != 0 && docType != 1) {
            throw new HashSignException("100001", "docType参数错误");
        }
        if (authType != 0 && authType != 1 && authType != 2) {
            throw new HashSignException("100001", "AuthType参数错误");
        }
        if (null == authValue.getBytes() || authValue.getBytes().length == 0) {
            throw new HashSignException("100001", "userId参数错误");
        }

        HashSignService testLib = Native.loadLibrary(soOrDllUrl, HashSignService.class);
        int result = -1;
        int[] a = new int[1];
        // Sizing call with a null buffer; a[0] receives the length of the signed document.
        result = testLib.hashMultiSignWithAuthType(docType, authType, sourceFile, sourceFile.length, sealId.getBytes(StandardCharsets.UTF_8), sealId.getBytes(StandardCharsets.UTF_8).length,
                authValue.getBytes(StandardCharsets.UTF_8), authValue.getBytes(StandardCharsets.UTF_8).length, page, left, top, mainSeal, posY, pageCount, null, a);

        byte[] b = new byte[a[0]];
        result = testLib.hashMultiSignWithAuthType(docType, authType, sourceFile, sourceFile.length, sealId.getBytes(StandardCharsets.UTF_8), sealId.getBytes(StandardCharsets.UTF_8).length,
                authValue.getBytes(StandardCharsets.UTF_8), authValue.getBytes(StandardCharsets.UTF_8).length, page, left, top, mainSeal, posY, pageCount, b, a);
        // Failures here carry only the status code, with no message text.
        if (result != 0) {
            String hexString = "0x0" + Integer.toHexString(result);
            if (hexString.equals("0x0c000102")) {
                b = new byte[a[0]];
                result = testLib.hashMultiSignWithAuthType(docType, authType, sourceFile, sourceFile.length, sealId.getBytes(StandardCharsets.UTF_8), sealId.getBytes(StandardCharsets.UTF_8).length,
                        authValue.getBytes(StandardCharsets.UTF_8), authValue.getBytes(StandardCharsets.UTF_8).length, page, left, top, mainSeal, posY, pageCount, b, a);
                if (result != 0) {
                    throw new HashSignException(result + "");
                }
            } else {
                throw new HashSignException(result + "");
            }
        }
        byte[] len = new byte[a[0]];
        System.arraycopy(b, 0, len, 0, a[0]);
        return len;
    }

    /**
     * 单个文档 电子签约客户签署完成后使用
     *
     * @param docType    文件类型(0：PDF  1：OFD)
     * @param authType   认证类型
     * @param sourceFile 原文文件(byte[])
     * @param sealId     印章id：电子签约提供
     * @param userId     客户号
     * @param page       印章放置页码
     * @param left       相对于页面左边的距离
     * @param top        相对于页面上边的距离
     * @return 签章后的文件数据
     * @throws Exception 异常
     */
    public static byte[] hashSignWithAuthType(int docType, int authType, byte[] sourceFile, String sealId, String userId, int page, float left, float top) throws Exception {
        // The general single-seal call that hashSignByOutIdSingle and hashSearchWordSignAndText
        // delegate to; authType may be 0, 1 or 2, and the auth value travels in the userId
        // parameter whatever its type.
        if (null == sourceFile || sourceFile.length == 0 || null == sealId || "".equals(sealId)) {
            throw new HashSignException("100001", "sourceFile参数错误");
        }
        if (page < 0 || left < 0 || top < 0) {
            throw new HashSignException("100001", "page参数错误");
        }
        if (docType != 0 && docType != 1) {
            throw new HashSignException("100001", "docType参数错误");
        }
        if (authType != 0 && authType != 1 && authType != 2) {
            throw new HashSignException("100001", "AuthType参数错误");
        }
        if (null == userId.getBytes() || userId.getBytes().length == 0) {
            throw new HashSignException("100001", "userId参数错误");
        }
        HashSignService testLib = Native.loadLibrary(soOrDllUrl, HashSignService.class);
        int result = -1;
        int[] a = new int[1];
        // Sizing call with a null buffer; a[0] receives the needed length.
        result = testLib.hashSignWithAuthType(docType, authType, sourceFile, sourceFile.length, sealId.getBytes(StandardCharsets.UTF_8), sealId.getBytes(StandardCharsets.UTF_8).length, userId.getBytes(StandardCharsets.UTF_8), userId.getBytes(StandardCharsets.UTF_8).length, page, left, top, null, a);

        byte[] b = new byte[a[0]];
        result = testLib.hashSignWithAuthType(docType, authType, sourceFile, sourceFile.length, sealId.getBytes(StandardCharsets.UTF_8), sealId.getBytes(StandardCharsets.UTF_8).length, userId.getBytes(StandardCharsets.UTF_8), userId.getBytes(StandardCharsets.UTF_8).length, page, left, top, b, a);
        // One reallocating retry for "0x0c000102"; exceptions carry only the decimal status code.
        if (result != 0) {
            String hexString = "0x0" + Integer.toHexString(result);
            if (hexString.equals("0x0c000102")) {
                b = new byte[a[0]];
                result = testLib.hashSignWithAuthType(docType, authType, sourceFile, sourceFile.length, sealId.getBytes(StandardCharsets.UTF_8), sealId.getBytes(StandardCharsets.UTF_8).length, userId.getBytes(StandardCharsets.UTF_8), userId.getBytes(StandardCharsets.UTF_8).length, page, left, top, b, a);
                if (result != 0) {
                    throw new HashSignException(result + "");
                }
            } else {
                throw new HashSignException(result + "");
            }
        }
        byte[] len = new byte[a[0]];
        System.arraycopy(b, 0, len, 0, a[0]);
        return len;
    }

    /**
     * 批量文档
     *
     * @param docType       文档类型（0:PDF  1:OFD）
     * @param inputFile     原文文件数据
     * @param sealsTotal    印章个数
     * @param sealSignParam 印章信息
     * @return
     * @throws Exception
     */
    public static byte[] batchHashSign(int docType, byte[] inputFile, int sealsTotal, String sealSignParam) throws Exception {
        // Unlike batchHashSignByUserId and batchHashSignByOutId, the seal JSON is forwarded
        // unchanged, so each entry must already hold its own keys; hashSearchWordSignAndText
        // builds sealId, authType, authValue, page, left and top.
        if (docType != 0 && docType != 1) {
            throw new HashSignException("100001", "参数错误");
        }
        if (null == inputFile || inputFile.length == 0) {
            throw new HashSignException("100001", "参数错误");
        }
        if (null == sealSignParam || "".equals(sealSignParam)) {
            throw new HashSignException("100001", "参数错误");
        }
        if (sealsTotal < 0) {
            throw new HashSignException("100001", "参数错误");
        }

        HashSignService testLib = Native.loadLibrary(soOrDllUrl, HashSignService.class);
        byte[] param = sealSignParam.getBytes(StandardCharsets.UTF_8);
        int[] i = new int[1];
        // Sizing call with a null buffer; i[0] receives the output length.
        int result = testLib.batchHashSignWithAuthType(docType, inputFile, inputFile.length, sealsTotal, param, param.length, null, i);

        byte[] y = new byte[i[0]];
        result = testLib.batchHashSignWithAuthType(docType, inputFile, inputFile.length, sealsTotal, param, param.length, y, i);
        // One reallocating retry for "0x0c000102"; exceptions carry only the decimal status code.
        if (result != 0) {
            String hexString = "0x0" + Integer.toHexString(result);
            if (hexString.equals("0x0c000102")) {
                y = new byte[i[0]];
                result = testLib.batchHashSignWithAuthType(docType, inputFile, inputFile.length, sealsTotal, param, param.length, y, i);
                if (result != 0) {
                    throw new HashSignException(result + "");
                }
            } else {
                throw new HashSignException(result + "");
            }
        }
        byte[] len = new byte[i[0]];
        System.arraycopy(y, 0, len, 0, i[0]);
        return len;
    }

    /**
     * @param docType
     * @param authType
     * @param inputFile
     * @param sealId
     * @param outUserId
     * @param keyWord
     * @param flag
     * @return
     * @throws Exception
     */
    public static byte[] hashKeyWordSign(int docType, int authType, byte[] inputFile, String sealId, String outUserId, String keyWord, int flag) throws Exception {
        // General keyword-sealing call with a caller-chosen authType of 0, 1 or 2; flag is not
        // validated here.
        if (null == keyWord.getBytes() || keyWord.getBytes().length == 0) {
            throw new HashSignException("100001", "keyWord参数错误");
        }
        if (docType != 0 && docType != 1) {
            throw new HashSignException("100001", "docType参数错误");
        }
        if (authType != 0 && authType != 1 && authType != 2) {
            throw new HashSignException("100001", "authType参数错误");
        }
        if (null == inputFile || inputFile.length == 0) {
            throw new HashSignException("100001", "inputFile参数错误");
        }
        if (null == sealId.getBytes() || sealId.getBytes().length == 0) {
            throw new HashSignException("100001", "sealId参数错误");
        }
        if (null == outUserId.getBytes() || outUserId.getBytes().length == 0) {
            throw new HashSignException("100001", "userId参数错误");
        }
        HashSignService testLib = Native.loadLibrary(soOrDllUrl, HashSignService.class);
        int[] q = new int[1];
        // Sizing call; authType and the auth value go as given, the strings as UTF-8 buffers with
        // byte lengths.
        int result = testLib.hashKeyWordSignWithAuthType(docType, authType, inputFile, inputFile.length, sealId.getBytes(StandardCharsets.UTF_8), sealId.getBytes(StandardCharsets.UTF_8).length,
                outUserId.getBytes(StandardCharsets.UTF_8), outUserId.getBytes(StandardCharsets.UTF_8).length, keyWord.getBytes(StandardCharsets.UTF_8), keyWord.getBytes(StandardCharsets.UTF_8).length, flag, null, q);

        byte[] w = new byte[q[0]];
        result = testLib.hashKeyWordSignWithAuthType(docType, authType, inputFile, inputFile.length, sealId.getBytes(StandardCharsets.UTF_8), sealId.getBytes(StandardCharsets.UTF_8).length,
                outUserId.getBytes(StandardCharsets.UTF_8), outUserId.getBytes(StandardCharsets.UTF_8).length, keyWord.getBytes(StandardCharsets.UTF_8), keyWord.getBytes(StandardCharsets.UTF_8).length, flag, w, q);
        // Retry rule as elsewhere; exceptions carry only the decimal status code.
        if (result != 0) {
            String hexString = "0x0" + Integer.toHexString(result);
            if (hexString.equals("0x0c000102")) {
                w = new byte[q[0]];
                result = testLib.hashKeyWordSignWithAuthType(docType, authType, inputFile, inputFile.length, sealId.getBytes(StandardCharsets.UTF_8), sealId.getBytes(StandardCharsets.UTF_8).length,
                        outUserId.getBytes(StandardCharsets.UTF_8), outUserId.getBytes(StandardCharsets.UTF_8).length, keyWord.getBytes(StandardCharsets.UTF_8), keyWord.getBytes(StandardCharsets.UTF_8).length, flag, w, q);
                if (result != 0) {
                    throw new HashSignException(result + "");
                }
            } else {
                throw new HashSignException(result + "");
            }
        }
        byte[] len = new byte[q[0]];
        System.arraycopy(w, 0, len, 0, q[0]);
        return len;
    }

    /**
     * 电子评注接口，用于在文档中添加一些评注内容
     *
     * @param inputFile 原文文件(byte[])
     * @param sealId    印章id：电子签约提供
     * @param userId    电子签约客户号
     * @param outUserId 电子签约outUserId
     * @param creator   创建者名称
     * @param text      评注内容
     * @param fontsize  字体大小
     * @param left      相对于页面左边的距离
     * @param top       相对于页面上边的距离
     * @param width     字体显示宽度（毫米） 如果该值为0 则字体按实际内容宽度显示
     * @param height    字体显示高度（毫米） 如果该值为0 则字体按实际内容高度显示
     * @param opacity   文字透明度(0-1)
     * @return 加注后的文件数据
     * @throws Exception 异常
     */
    public static byte[] addAnnot(byte[] inputFile, String sealId, String userId, String outUserId, String creator, String text, float fontsize, float left, float top, float width, float height, float opacity) throws Exception {
        // userId is not validated, so a null userId fails with NullPointerException while the
        // native arguments are built and an empty one goes as a zero-length buffer; the other
        // strings are checked for emptiness in order.
        if (null == inputFile || inputFile.length == 0) {
            throw new HashSignException("100001", "inputFile参数错误");
        }
        if (null == sealId.getBytes() || sealId.getBytes().length == 0) {
            throw new HashSignException("100001", "sealId参数错误");
        }

        if (null == outUserId.getBytes() || outUserId.getBytes().length == 0) {
            throw new HashSignException("100001", "outUserId参数错误");
        }

        if (null == creator.getBytes() || creator.getBytes().length == 0) {
            throw new HashSignException("100001", "creator参数错误");
        }

        if (null == text.getBytes() || text.getBytes().length == 0) {
            throw new HashSignException("100001", "加注内容不能为空");
        }
        // Size, position, area and opacity only have to be non-negative; zero width or height
        // passes.
        if (fontsize < 0 || left < 0 || top < 0 || width < 0 || height < 0 || opacity < 0) {
            throw new HashSignException("100001", "页面参数错误");
        }
        HashSignService testLib = Native.loadLibrary(soOrDllUrl, HashSignService.class);

        int[] q = new int[1];
        // All five strings are sent as UTF-8 buffers with their byte lengths, in the order sealId,
        // userId, outUserId, creator, text.
        int result = testLib.addAnnot(inputFile, inputFile.length, sealId.getBytes(StandardCharsets.UTF_8), sealId.getBytes(StandardCharsets.UTF_8).length,
                userId.getBytes(StandardCharsets.UTF_8), userId.getBytes(StandardCharsets.UTF_8).length,
                outUserId.getBytes(StandardCharsets.UTF_8), outUserId.getBytes(StandardCharsets.UTF_8).length,
                creator.getBytes(StandardCharsets.UTF_8), creator.getBytes(StandardCharsets.UTF_8).length,
                text.getBytes(StandardCharsets.UTF_8), text.getBytes(StandardCharsets.UTF_8).length,
                fontsize, left, top, width, height, opacity, null, q);
        byte[] w = new byte[q[0]];
        result = testLib.addAnnot(inputFile, inputFile.length, sealId.getBytes(StandardCharsets.UTF_8), sealId.getBytes(StandardCharsets.UTF_8).length,
                userId.getBytes(StandardCharsets.UTF_8), userId.getBytes(StandardCharsets.UTF_8).length,
                outUserId.getBytes(StandardCharsets.UTF_8), outUserId.getBytes(StandardCharsets.UTF_8).length,
                creator.getBytes(StandardCharsets.UTF_8), creator.getBytes(StandardCharsets.UTF_8).length,
                text.getBytes(StandardCharsets.UTF_8), text.getBytes(StandardCharsets.UTF_8).length,
                fontsize, left, top, width, height, opacity, w, q);
        // Only "0x0c000102" gets a second filling attempt; other failures throw "加注失败".
        if (result != 0) {
            String hexString = "0x0" + Integer.toHexString(result);
            if (hexString.equals("0x0c000102")) {
                //API接口错误，需要第二次请求接口，设置参数：第一次通过调用这个API接口获取字节流大小
                w = new byte[q[0]];
                result = testLib.addAnnot(inputFile, inputFile.length, sealId.getBytes(StandardCharsets.UTF_8), sealId.getBytes(StandardCharsets.UTF_8).length,
                        userId.getBytes(StandardCharsets.UTF_8), userId.getBytes(StandardCharsets.UTF_8).length,
                        outUserId.getBytes(StandardCharsets.UTF_8), outUserId.getBytes(StandardCharsets.UTF_8).length,
                        creator.getBytes(StandardCharsets.UTF_8), creator.getBytes(StandardCharsets.UTF_8).length,
                        text.getBytes(StandardCharsets.UTF_8), text.getBytes(StandardCharsets.UTF_8).length,
                        fontsize, left, top, width, height, opacity, w, q);
                if (result != 0) {
                    throw new HashSignException(result + "", "加注失败");
                }
            } else {
                throw new HashSignException(result + "", "加注失败");
            }
        }
        byte[] len = new byte[q[0]];
        System.arraycopy(w, 0, len, 0, q[0]);
        return len;
    }


    /**
     * 转码工具类
     *
     * @param gbkStr 标准gbk文字编码
     * @return
     */
    public static String getUTF8StringFromGBKString(String gbkStr) {
        try {
            // Encodes with getUTF8BytesFromGBKString and decodes the result as UTF-8, so a string
            // made only of non-surrogate chars comes back equal to the input.
            return new String(getUTF8BytesFromGBKString(gbkStr), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run; it turns the checked exception into an error instead of declaring it.
            throw new InternalError();
        }
    }

    /**
     * Encodes each char independently as UTF-8. ASCII takes 1 byte, U+0080 to U+07FF take 2 and
     * every other char takes 3.
     * For example, "ab中" (U+4E2D) becomes 61 62 E4 B8 AD, 5 bytes. Surrogate pairs are not
     * combined.
     */
    public static byte[] getUTF8BytesFromGBKString(String gbkStr) {
        int n = gbkStr.length();
        // Sized for the worst case of three bytes per char, then trimmed at the end.
        byte[] utfBytes = new byte[3 * n];
        int k = 0;
        for (int i = 0; i < n; i++) {
            int m = gbkStr.charAt(i);
            if (m < 128 && m >= 0) {
                utfBytes[k++] = (byte) m;
                continue;
            }
            if (m < 0x800) {
                // Two-byte form: the top 5 of 11 bits follow the 110 prefix and the low 6 bits
                // follow 10; for é (U+00E9) this gives 0xC0|3 = C3 and 0x80|0x29 = A9.
                utfBytes[k++] = (byte) (0xc0 | (m >> 6));
                utfBytes[k++] = (byte) (0x80 | (m & 0x3f));
                continue;
            }
            // Three-byte form for U+0800 to U+FFFF: 4, 6 and 6 bits after the 1110, 10 and 10
            // prefixes.
            utfBytes[k++] = (byte) (0xe0 | (m >> 12));
            utfBytes[k++] = (byte) (0x80 | ((m >> 6) & 0x3f));
            utfBytes[k++] = (byte) (0x80 | (m & 0x3f));
        }
        // Trimming is skipped only when every char took three bytes; for "é" k is 2 against a
        // 3-byte buffer, so a 2-byte copy is returned, and an empty string returns the zero-length
        // buffer itself.
        if (k < utfBytes.length) {
            byte[] tmp = new byte[k];
            System.arraycopy(utfBytes, 0, tmp, 0, k);
            return tmp;
        }
        return utfBytes;
    }

    /**
     * The file and image lengths are caller-supplied and passed to the native call in place of the
     * arrays' own lengths without being compared with them, so they must describe the arrays; page
     * and rotate are unchecked.
     */
    public static byte[] addWatermarkByImage(byte[] pucInputFile, int uiInputFileLen, int uiPage, byte[] pucImageData, int uiImageDataLen, float fLeft, float fTop, float fWidth, float fHeight, float fOpacity, int rotate) throws Exception {
        if (null == pucInputFile || pucInputFile.length == 0) {
            throw new HashSignException("100001", "inputFile参数错误");
        }
        if (null == pucImageData || pucImageData.length == 0) {
            throw new HashSignException("100001", "水印图片数据不能为空");
        }
        if (fLeft < 0 || fTop < 0 || fWidth < 0 || fHeight < 0 || fOpacity < 0) {
            throw new HashSignException("100001", "页面参数错误");
        }
        HashSignService testLib = Native.loadLibrary(soOrDllUrl, HashSignService.class);
        int[] q = new int[1];
        // Sizing call with a null buffer; q[0] receives the output length.
        int result = testLib.addWatermarkImage(pucInputFile, uiInputFileLen, uiPage, pucImageData, uiImageDataLen, fLeft, fTop, fWidth, fHeight, fOpacity, rotate, null, q);
        byte[] w = new byte[q[0]];
        result = testLib.addWatermarkImage(pucInputFile, uiInputFileLen, uiPage, pucImageData, uiImageDataLen, fLeft, fTop, fWidth, fHeight, fOpacity, rotate, w, q);
        // One reallocating retry for "0x0c000102"; other failures throw "加水印失败" with the decimal
        // status.
        if (result != 0) {
            String hexString = "0x0" + Integer.toHexString(result);
            if (hexString.equals("0x0c000102")) {
                w = new byte[q[0]];
                result = testLib.addWatermarkImage(pucInputFile, uiInputFileLen, uiPage, pucImageData, uiImageDataLen, fLeft, fTop, fWidth, fHeight, fOpacity, rotate, w, q);
                if (result != 0) {
                    throw new HashSignException(result + "", "加水印失败");
                }
            } else {
                throw new HashSignException(result + "", "加水印失败");
            }
        }
        byte[] len = new byte[q[0]];
        System.arraycopy(w, 0, len, 0, q[0]);
        return len;
    }

    /**
     * 离线验章，根据文档获取验章结果
     *
     * @param docType 文档类型（0:PDF  1:OFD）
     * @param file    待验章的文档
     * @return 验章结果
     * @throws Exception 异常
     */
    public static String hashVerifyOffline(int docType, byte[] file) throws Exception {
        // Same structure as hashVerifySign but calls the offline native verification; both failure
        // paths use the decimal status as the code for anything other than "0x0c000221".
        try {
            if (docType != 0 && docType != 1) {
                throw new HashSignException("100001", "docType文件类型参数错误");
            }
            if (null == file || file.length == 0) {
                throw new HashSignException("100001", "file参数错误");
            }
            HashSignService testLib = Native.loadLibrary(soOrDllUrl, HashSignService.class);
            int[] q = new int[1];

            // Sizing call with a null buffer; q[0] receives the report length.
            int r = testLib.hashVerifySealAndSign_Offline(file, file.length, docType, null, q);

            byte[] w = new byte[q[0]];
            r = testLib.hashVerifySealAndSign_Offline(file, file.length, docType, w, q);
            String hexString = "0x0" + Integer.toHexString(r);

            if (r != 0) {
                if (hexString.equals("0x0c000102")) {
                    //API接口错误，需要第二次请求接口，设置参数：第一次通过调用这个API接口获取字节流大小
                    w = new byte[q[0]];
                    r = testLib.hashVerifySealAndSign_Offline(file, file.length, docType, w, q);
                    if (r != 0) {
                        hexString = "0x0" + Integer.toHexString(r);
                        if (hexString.equals("0x0c000221")) {
                            throw new HashSignException("100009", "未查询到印章");
                        } else {
                            throw new HashSignException(r + "", "验章失败");
                        }
                    }
                } else {
                    if (hexString.equals("0x0c000221")) {
                        throw new HashSignException("100009", "未查询到印章");
                    } else {
                        throw new HashSignException(r + "", "验章失败");
                    }
                }
            }
            byte[] len = new byte[q[0]];
            System.arraycopy(w, 0, len, 0, q[0]);
            // The report is decoded as UTF-8 text.
            return new String(len, StandardCharsets.UTF_8);
        } catch (HashSignException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Any Exception raised inside, including NullPointerException for a null keyword, is rethrown
     * wrapped in a RuntimeException; lengths are caller-supplied as in addWatermarkByImage, and
     * flag is unchecked.
     */
    public static byte[] addWatermarkImageByKeyword(byte[] pucInputFile, int inputFileLen, byte[] pucImageData, int imageDataLen, float width, float height, float opacity, int rotate, String pucKeyWord, int flag) throws Exception {
        try {
            if (null == pucInputFile || pucInputFile.length == 0) {
                throw new HashSignException("100001", "inputFile参数错误");
            }
            if (null == pucImageData || pucImageData.length == 0) {
                throw new HashSignException("100001", "水印图片数据不能为空");
            }

            if (width < 0 || height < 0 || opacity < 0) {
                throw new HashSignException("100001", "页面参数错误");
            }
            if (null == pucKeyWord.getBytes() || pucKeyWord.getBytes().length == 0) {
                throw new HashSignException("100001", "pucKeyWord参数错误");
            }
            HashSignService testLib = Native.loadLibrary(soOrDllUrl, HashSignService.class);
            int[] q = new int[1];
            // Sizing call; the keyword goes as UTF-8 bytes with its byte length.
            int result = testLib.AddWatermarkImageByKeyword(pucInputFile, inputFileLen, pucImageData, imageDataLen, width, height, opacity, rotate, pucKeyWord.getBytes(StandardCharsets.UTF_8), pucKeyWord.getBytes(StandardCharsets.UTF_8).length, flag, null, q);
            byte[] w = new byte[q[0]];
            result = testLib.AddWatermarkImageByKeyword(pucInputFile, inputFileLen, pucImageData, imageDataLen, width, height, opacity, rotate, pucKeyWord.getBytes(StandardCharsets.UTF_8), pucKeyWord.getBytes(StandardCharsets.UTF_8).length, flag, w, q);
            // One reallocating retry for "0x0c000102"; other failures throw "加水印失败", which the
            // catch below then wraps.
            if (result != 0) {
                String hexString = "0x0" + Integer.toHexString(result);
                if (hexString.equals("0x0c000102")) {
                    w = new byte[q[0]];
                    result = testLib.AddWatermarkImageByKeyword(pucInputFile, inputFileLen, pucImageData, imageDataLen, width, height, opacity, rotate, pucKeyWord.getBytes(StandardCharsets.UTF_8), pucKeyWord.getBytes(StandardCharsets.UTF_8).length, flag, w, q);
                    if (result != 0) {
                        throw new HashSignException(result + "", "加水印失败");
                    }
                } else {
                    throw new HashSignException(result + "", "加水印失败");
                }
            }
            byte[] len = new byte[q[0]];
            System.arraycopy(w, 0, len, 0, q[0]);
            return len;
        } catch (HashSignException e) {
            throw new RuntimeException(e);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 根据上送的坐标信息，在指定坐标中加上同一个水印图片
     *
     * @param pucInputFile 原文文件(byte[])
     * @param params       每个区域的加注目标文件坐标信息列表
     * @param pucImageData 水印图片数据
     * @param width        印章显示宽度（毫米） 如果该值为0 则图片按实际宽度像素值显示
     * @param height       印章显示高度（毫米） 如果该值为0 则图片按实际高度像素值显示
     * @param opacity      印章图片透明度(0-1)
     * @param rotate       图片旋转角度
     * @return 加注后的文档
     */
    public static byte[] batchAddWatermarkImage(byte[] pucInputFile, String params, byte[] pucImageData, float width, float height, float opacity, int rotate) {
        // The method declares no checked exceptions: any Exception thrown inside, validation
        // failures included, leaves wrapped in a RuntimeException.
        try {
            if (null == pucInputFile || pucInputFile.length == 0) {
                throw new HashSignException("100001", "inputFile参数错误");
            }
            // params is forwarded as UTF-8 text and is not parsed here.
            if (null == params || "".equals(params)) {
                throw new HashSignException("100001", "params参数错误");
            }
            if (null == pucImageData || pucImageData.length == 0) {
                throw new HashSignException("100001", "pucImageData参数错误");
            }
            if (width < 0 || height < 0 || opacity < 0) {
                throw new HashSignException("100001", "页面参数错误");
            }
            HashSignService testLib = Native.loadLibrary(soOrDllUrl, HashSignService.class);
            int[] q = new int[1];
            // Sizing call; unlike addWatermarkByImage, the lengths come from the arrays
            // themselves.
            int result = testLib.batchAddWatermarkImage(pucInputFile, pucInputFile.length, params.getBytes(StandardCharsets.UTF_8), params.getBytes(StandardCharsets.UTF_8).length, pucImageData, pucImageData.length, width, height, opacity, rotate, null, q);
            byte[] w = new byte[q[0]];
            result = testLib.batchAddWatermarkImage(pucInputFile, pucInputFile.length, params.getBytes(StandardCharsets.UTF_8), params.getBytes(StandardCharsets.UTF_8).length, pucImageData, pucImageData.length, width, height, opacity, rotate, w, q);
            // One reallocating retry for "0x0c000102"; other failures throw "加水印失败", which the
            // catch below wraps.
            if (result != 0) {
                String hexString = "0x0" + Integer.toHexString(result);
                if (hexString.equals("0x0c000102")) {
                    w = new byte[q[0]];
                    result = testLib.batchAddWatermarkImage(pucInputFile, pucInputFile.length, params.getBytes(StandardCharsets.UTF_8), params.getBytes(StandardCharsets.UTF_8).length, pucImageData, pucImageData.length, width, height, opacity, rotate, w, q);
                    if (result != 0) {
                        throw new HashSignException(result + "", "加水印失败");
                    }
                } else {
                    throw new HashSignException(result + "", "加水印失败");

                }
            }
            byte[] len = new byte[q[0]];
            System.arraycopy(w, 0, len, 0, q[0]);
            return len;
        } catch (HashSignException e) {
            throw new RuntimeException(e);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Variant of hashMultiSignWithAuthType with an explicit start and end page and stricter checks
     * (mainSeal 0 or 1, pageCount at least 2); any Exception inside is rethrown wrapped in
     * RuntimeException.
     */
    public static byte[] hashMultiSignWithAuthTypeCustom(int docType, int authType, byte[] pucInputFile,
                                                         String sealId, String authValue, int page, float left, float top,
                                                         int mainSeal, int startPage, int endPage, float posY, int pageCount) {
        try {
            if (null == pucInputFile || pucInputFile.length == 0) {
                throw new HashSignException("100001", "sourceFile参数错误");
            }
            if (null == sealId || "".equals(sealId)) {
                throw new HashSignException("100001", "sealId参数错误");
            }
            if (page < 0 || left < 0 || top < 0) {
                throw new HashSignException("100001", "page、left、top参数错误");
            }

            if (docType != 0 && docType != 1) {
                throw new HashSignException("100001", "docType参数错误");
            }
            if (authType != 0 && authType != 1 && authType != 2) {
                throw new HashSignException("100001", "authType参数错误");
            }
            if (null == authValue.getBytes() || authValue.getBytes().length == 0) {
                throw new HashSignException("100001", "authValue参数错误");
            }
            // startPage and endPage only have to be non-negative and their order is not compared;
            // pageCount must be at least 2, so 1 is rejected.
            if (startPage < 0 || endPage < 0 || pageCount < 2) {
                throw new HashSignException("100001", "startPage/endPage/pageCount参数错误");
            }
            if (mainSeal != 0 && mainSeal != 1) {
                throw new HashSignException("100001", "mainSeal参数错误");
            }
            HashSignService testLib = Native.loadLibrary(soOrDllUrl, HashSignService.class);
            int result = -1;
            int[] a = new int[1];
            // Sizing call with a null buffer; a[0] receives the length of the signed document.
            result = testLib.hashMultiSignWithAuthTypeCustom(docType, authType, pucInputFile, pucInputFile.length,
                    sealId.getBytes(StandardCharsets.UTF_8), sealId.getBytes(StandardCharsets.UTF_8).length,
                    authValue.getBytes(StandardCharsets.UTF_8), authValue.getBytes(StandardCharsets.UTF_8).length,
                    page, left, top, mainSeal, startPage, endPage, posY, pageCount,
                    null, a);

            byte[] b = new byte[a[0]];
            result = testLib.hashMultiSignWithAuthTypeCustom(docType, authType, pucInputFile, pucInputFile.length,
                    sealId.getBytes(StandardCharsets.UTF_8), sealId.getBytes(StandardCharsets.UTF_8).length,
                    authValue.getBytes(StandardCharsets.UTF_8), authValue.getBytes(StandardCharsets.UTF_8).length,
                    page, left, top, mainSeal, startPage, endPage, posY, pageCount,
                    b, a);
            // One reallocating retry for "0x0c000102"; exceptions carry only the decimal status
            // code before being wrapped.
            if (result != 0) {
                String hexString = "0x0" + Integer.toHexString(result);
                if (hexString.equals("0x0c000102")) {
                    b = new byte[a[0]];
                    result = testLib.hashMultiSignWithAuthTypeCustom(docType, authType, pucInputFile, pucInputFile.length,
                            sealId.getBytes(StandardCharsets.UTF_8), sealId.getBytes(StandardCharsets.UTF_8).length,
                            authValue.getBytes(StandardCharsets.UTF_8), authValue.getBytes(StandardCharsets.UTF_8).length,
                            page, left, top, mainSeal, startPage, endPage, posY, pageCount,
                            b, a);
                    if (result != 0) {
                        throw new HashSignException(result + "");
                    }
                } else {
                    throw new HashSignException(result + "");
                }
            }
            byte[] len = new byte[a[0]];
            System.arraycopy(b, 0, len, 0, a[0]);
            return len;
        } catch (HashSignException e) {
            throw new RuntimeException(e);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
