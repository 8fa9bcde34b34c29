package com.melrorix.seal.service;

import com.sun.jna.Library;

/**
 * @Description 印章札运用JAVA JNA加载linux dll库
 **/
public interface HashSignService extends Library {

    //内网配置服务
    public int hashSignInit(byte[] url, int urlLen, byte[] businessSysType, int businessSysTypeLen);

    // localhost dll 服务
    public int hashSignInitSafe(byte[] url, int urlLen, byte[] passToken, int passTokenLen, byte[] passId, int passIdLen, byte[] businessSysType, int businessSysTypeLen);

    // 关键字盖章
    public int hashKeyWordSign(int authType, byte[] signValueInfo, int signValueInfoLen, byte[] pdfFile, int fileLen, byte[] keyWord, int keywordLen, byte[] szWatermarkText, int dBDash, int style,
                               byte[] outFile, int[] outFileLen);

    // 关键字盖章，无用户ID
    public int hashKeyWordSignWithOutuserID(int authType, byte[] signValueInfo, int signValueInfoLen, byte[] pdfFile, int fileLen, byte[] keyWord, int keywordLen, byte[] szWatermarkText, int dBDash, int style,
                                           byte[] outFile, int[] outFileLen);

    // 批量盖章
    public int batchHashSign(int authType, byte[] signValueInfo, int signValueInfoLen, int style, byte[] szFileName, int nFileNum, byte[] szDescription, int[] signInfo);

    // P7批量盖章
    public int batchHashSignP7(int authType, byte[] signValueInfo, int signValueInfoLen, int style, byte[] szFileName, int nFileNum, byte[] szDescription, int[] signInfo);

    // 检索文件关键字位置
    public int hashSearchWord(byte[] pdfData, int dataLen, byte[] keyWord,int keyWordLen,byte[] outData,int[] outDataLen);

    // 印章验签
    public int hashVerifySealAndSign(byte[] pdfData, int dataLen, int docType, byte[] outData, int[] outDataLen);

    // P7验签
    public int hashVerifySignP7(byte[] pdfData, int dataLen, int style, byte[] szPageNumber, int[] szVerify);

    // 印章盖章
    public int hashSign(int docType, byte[] pdfData, int fileLen, byte[] sealId, int sealIdLen, byte[] userId, int userIdLen, int pageNum, float x, float y, byte[] outfile, int[] outfilen);

    // 印章盖章无用户ID
    public int hashSignWithOutuserID(int authType, byte[] signValueInfo, int signValueInfoLen, byte[] pdfData, int fileLen, byte[] szWatermarkText, int ndash, int pageNum, float x, float y, byte[] outfile, int[] outfilen);

    // P7模式印章盖章
    public int hashSignWithAuthTypeP7(int docType, int authType, byte[] pdfData, int fileLen, byte[] priKeyId, int priKeyIdLen, byte[] authValue, int authValueLen, int priKeyType, int lockFlag, byte[] outfile, int[] outfilen);

    // 签章接口
    public int addCloseSignatureWithAuthType(int docType, int authType, byte[] pdfFile, int fileLen, byte[] sealId, int sealIdLen, byte[] authValue, int authValueLen, int pageNum, float x, float y, byte[] outFile,int[] outFileLen);

    // 删除签章
    public int removeSignatureWithAuthType(int docType, int authType, byte[] pdfFile, int fileLen, byte[] authValue, int authValueLen, byte[] outFile, int[] outFileLen);

    // 判断文件是否加密
    public int getFileLockStatus(byte[] pdfData,int dataLen,int[] lockStatus);

    // 判断最后签名位置
    public int getLastSignType(byte[] pdfData,int dataLen,int[] signStatus);

    // 批注原文盖章
    public int genAnnotOrigin(byte[] pdfFile, int fileLen, byte[] sealId, int sealIdLen, byte[] userId, int userIdLen, byte[] outUserId, int outUserIdLen, int pageNum, float x, float y, byte[] outFile, int[] outFileLen);

    // 批注原文批量盖章
    public int genAnnotOriginByBatchSign(byte[] pdfFile, int fileLen, int sealsTotal, byte[] sealSignParam, int sealSignParamLen, byte[] outFile, int[] outFileLen);
    // 批注原文关键字盖章
    public int genAnnotOriginByKeyWord(byte[] pdfFile, int fileLen, byte[] sealId, int sealIdLen, byte[] userId, int userIdLen, byte[] outUserId, int outUserIdLen, byte[] keyWord, int keywordLen, int flag, byte[] outFile, int[] outFileLen);

    // 批注为旧文件添加数字签名
    public int genAnnotOriginForOldFile(byte[] pdfFile, int fileLen, byte[] userId, int userIdLen, byte[] outUserId, int outUserIdLen, byte[] sealId, int sealIdLen, byte[] outFile, int[] outFileLen);

    // 添加注释
    public int addAnnot(byte[] pdfFile, int fileLen, byte[] sealId, int sealIdLen, byte[] userId, int userIdLen, byte[] outUserId, int outUserIdLen, byte[] creator, int creatorLen, byte[] annotText, int annotTextLen,
                        float fontSize, float x, float y, float width, float height, float opacity, byte[] outFile, int[] outFileLen);

    // 添加水印
    public int addWatermarkText(byte[] pdfFile, int fileLen, int pageNum, byte[] watermarkText, int textLen, byte[] font, int fontLen, float fontSize, int colorR, int colorG, int colorB,
                                float x, float y, float width, float height, float opacity, int rotate, byte[] outFile, int[] outFileLen);

    // 印章签章接口 有用户ID
    public int hashSignWithAuthType(int docType, int authType, byte[] pdfData, int fileLen, byte[] sealId, int sealIdLen, byte[] authValue, int authValueLen, int pageNum, float x, float y, byte[] outfile, int[] outfilen);

    // 印章批量盖章
    public int batchHashSignWithAuthType(int docType, byte[] pdfFile, int fileLen, int sealsTotal, byte[] sealSignParam, int sealSignParamLen, byte[] outFile, int[] outFileLen);

    // 关键字盖章
    public int hashKeyWordSignWithAuthType(int docType, int authType, byte[] pdfFile, int fileLen, byte[] sealId, int sealIdLen, byte[] authValue, int authValueLen, byte[] keyWord, int keywordLen, int flag, byte[] outFile, int[] outFileLen);

    // 图片盖章
    public int addWatermarkImage(byte[] pdfFile, int fileLen, int pageNum, byte[] imageFile, int imageLen, float x, float y, float width, float height, float opacity, int rotate, byte[] outFile, int[] outFileLen);

    // 印章验签本地接口
    public int hashVerifySealAndSign_Offline(byte[] pdfFile, int fileLen, int docType, byte[] outData, int[] outDataLen);

    // 关键字添加图片
    public int AddWatermarkImageByKeyword(byte[] pdfFile, int fileLen, byte[] imageFile, int imageLen, float width, float height, float opacity, int rotate, byte[] keyWord, int keywordLen, int flag, byte[] outFile, int[] outFileLen);

    // 批量添加图片
    public int batchAddWatermarkImage(byte[] pdfFile, int fileLen, byte[] params, int paramsLen, byte[] imageFile, int imageLen, float width, float height, float opacity, int rotate, byte[] outFile, int[] outFileLen);

    // 多个印章盖章
    public int hashMultiSignWithAuthType(int docType, int authType, byte[] pdfData, int fileLen, byte[] sealId, int sealIdLen, byte[] authValue, int authValueLen, int pageNum, float lx,
                                         float ly, int mainSeal, float posY, int pageCount, byte[] outBuf, int[] outFileLen);

    // 自定义印章盖章
    public int hashMultiSignWithAuthTypeCustom(int docType, int authType, byte[] pdfData, int fileLen, byte[] sealId, int sealIdLen, byte[] authValue, int authValueLen, int pageNum, float lx,
                                               float ly, int mainSeal, int startPage, int endPage, float posY, int pageCount, byte[] outBuf, int[] outFileLen);

}
