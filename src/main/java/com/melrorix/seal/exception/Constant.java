/*
 * Holds shared constants: six-digit string error codes counting up from 100000, each described by
 * its trailing comment, plus integer flags for seal placement, for opening a PDF to sign or
 * verify, and a test user ID.
 */
package com.melrorix.seal.exception;

public class Constant {
    /**
     * Codes are strings, not ints, so they can go straight into the errorCode parameter of
     * HashSignException; keep each value unique.
     */
    public static final String SERVICE_UNSUPPORT = "100000";    //当前版本暂不支持该服务
    public static final String PARAM_ERRPR = "100001";  //参数错误
    public static final String PAGE_ERROR = "100002";   //页数超过文件页数
    public static final String GET_SEAL_ERROR = "100003";   //获取印章错误
    public static final String GET_SIGNVALUE_ERROR = "100004";//获取签名值错误
    public static final String GET_TIMESTAMP_ERROR = "100005";   //获取时间戳错误
    public static final String PARSE_SEAL_ERROR = "100006";   //解析印章错误
    public static final String PACKAGE_SIGN_DATA_ERROR = "100007";   //封装签名值错误
    public static final String PARSE_FILE_ERROR = "100008";   //文件解析错误
    public static final String NO_SIGNSEAL = "100009";   //无签章
    public static final String PARSE_SIGN_SEAL = "100010";   //印章签名值解析错误
    public static final String VERIFY_TIMESTAMP_ERROR = "100011";   //时间戳验证错误
    public static final String FORMAT_TIMESTAMP_ERROR = "100012";   //时间戳格式化错误
    public static final String CREATE_FILE_ERROR = "100013";   //创建批量文件错误
    public static final String VERIFY_SIGN_ERROR = "100014";   //印章签名值验证错误
    public static final String WRITE_FILE_ERROR = "100015";   //写入文件错误
    public static final String FILE_TYPE_ERROR = "100016";   //文件类型错误
    public static final String VERIFY_FROM_SERVER_ERROR = "100017";   //服务器回传验证错误
    public static final String KEYWORD_SEARCH_ERROR = "100018";   //印章关键字检索错误
    /**
     * This is the highest code in use, so the next new one would be 100020.
     */
    public static final String NO_KEYWORD = "100019";   //PDF内容无指定关键字



    //盖章位置
    public static final int COORDINATE_TYPE_TOP = 0;
    public static final int COORDINATE_TYPE_LOW = 1;

    //打开PDF方式
    public static final int OPEN_PDF_SIGN = 1;
    /**
     * Verification is 0 and signing is 1, the reverse of the order they are declared in.
     */
    public static final int OPEN_PDF_VERIFYSIGN = 0;

    //测试用户ID
    public static final String SHUIWU_USER_ID = "123";
}
