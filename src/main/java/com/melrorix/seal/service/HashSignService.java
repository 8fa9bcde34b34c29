package com.melrorix.seal.service;

import com.sun.jna.Library;

/**
 * @Description 印章札运用JAVA JNA加载linux dll库
 **/
public interface HashSignService extends Library {

    //内网配置服务
    public int hashSignInit(byte[] groupName, int groupNameLen, byte[] serverHostPort, int hostPortLen);

    // localhost dll 服务
    public int hashSignInitSafe(byte[] groupName, int groupNameLen, byte[] serverHostPort, int hostPortLen, byte[] serverHostPort1, int subHostport1, byte[] serverPortPort2, int subHostport2);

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
    public int hashVerifySealAndSign(byte[] pdfData, int dataLen, int style, byte[] szPageNumber, int[] szVerify);

    // P7验签
    public int hashVerifySignP7(byte[] pdfData, int dataLen, int style, byte[] szPageNumber, int[] szVerify);

    // 印章盖章
    public int hashSign(int authType, byte[] signValueInfo, int signValueInfoLen, byte[] pdfData, int fileLen, byte[] szWatermarkText, int ndash, int pageNum, float x, float y, byte[] outfile, int[] outfilen);

    // 印章盖章无用户ID
    public int hashSignWithOutuserID(int authType, byte[] signValueInfo, int signValueInfoLen, byte[] pdfData, int fileLen, byte[] szWatermarkText, int ndash, int pageNum, float x, float y, byte[] outfile, int[] outfilen);

    // P7模式印章盖章
    public int hashSignWithAuthTypeP7(int signType, int authType, byte[] signValueInfo, int signValueInfoLen, byte[] pdfData, int fileLen, byte[] szWatermarkText, int ndash, int pageNum, int style, byte[] outfile, int[] outfilen);

    // 签章接口
    public int addCloseSignatureWithAuthType(int signType, int authType, byte[] signValueInfo, int signValueInfoLen, byte[] pdfFile, int fileLen, byte[] sealImage, int sealImageLen, int pageNum, float x, float y, byte[] outFile,int[] outFileLen);

    // 删除签章
    public int removeSignatureWithAuthType(int signType, int authType, byte[] signValueInfo, int signValueInfoLen, byte[] pdfFile, int fileLen, byte[] outFile, int[] outFileLen);

    // 判断文件是否加密
    public int getFileLockStatus(byte[] pdfData,int dataLen,int[] lockStatus);

    // 判断最后签名位置
    public int getLastSignType(byte[] pdfData,int dataLen,int[] signStatus);

    // 批注原文盖章
    public int genAnnotOrigin(byte[] signValueInfo, int signValueInfoLen, byte[] pdfFile, int fileLen, byte[] annotImage, int annotImageLen, byte[] szReserve, int reserveLen, int pageNum, float x, float y, byte[] outFile, int[] outFileLen);

    // 批注原文批量盖章
    public int genAnnotOriginByBatchSign(byte[] pdfFile, int fileLen, int pageNum, byte[] sealImage, int sealImageLen, byte[] outFilePath, int[] outFileLen)
;
    // 批注原文关键字盖章
    public int genAnnotOriginByKeyWord(byte[] signValueInfo, int signValueInfoLen, byte[] pdfFile, int fileLen, byte[] keyWord, int keywordLen, byte[] annotImage, int annotImageLen, byte[] szReserved, int reservedLen, int style, byte[] outFile, int[] outFileLen);

    // 批注为旧文件添加数字签名
    public int genAnnotOriginForOldFile(byte[] signValueInfo, int signValueInfoLen, byte[] pdfFile, int fileLen, byte[] annotImage, int annotImageLen, byte[] szReserved, int reservedLen, byte[] outFilePath, int[] outFileLen);

    // 添加注释
    public int addAnnot(byte[] signValueInfo, int signValueInfoLen, byte[] pdfFile, int fileLen, byte[] annotText, int annotTextLen, byte[] szAnnotate, int annotateLen, byte[] szPageNumber, int pageNumberLen, byte[] szReserve, int reserveLen,
                        float x, float y, float width, float height, float fontSize, float rotate, byte[] outFile, int[] outFileLen);

    // 添加水印
    public int addWatermarkText(byte[] pdfFile, int fileLen, int pageNum, byte[] watermarkText, int textLen, byte[] szReserve, int reserveLen, float fontSize, int colorR, int colorG, int colorB,
                                float opacity, float rotate, float x, float y, float spacing, int style, byte[] outFile, int[] outFileLen);

    // 印章签章接口 有用户ID
    public int hashSignWithAuthType(int signType, int authType, byte[] signValueInfo, int signValueInfoLen, byte[] pdfData, int fileLen, byte[] szWatermarkText, int ndash, int pageNum, float x, float y, byte[] outfile, int[] outfilen);

    // 印章批量盖章
    public int batchHashSignWithAuthType(int authType, byte[] signValueInfo, int signValueInfoLen, int style, byte[] szFileName, int nFileNum, byte[] szDescription, int[] signInfo);

    // 关键字盖章
    public int hashKeyWordSignWithAuthType(int signType, int authType, byte[] signValueInfo, int signValueInfoLen, byte[] pdfFile, int fileLen, byte[] keyWord, int keywordLen, byte[] szWatermarkText, int dBDash, int style, byte[] outFile, int[] outFileLen);

    // 图片盖章
    public int addWatermarkImage(byte[] pdfFile, int fileLen, int pageNum, byte[] imageFile, int imageLen, float x, float y, float width, float height, float opacity, int style, byte[] outFile, int[] outFileLen);

    // 印章验签本地接口
    public int hashVerifySealAndSign_Offline(byte[] pdfFile, int fileLen, int authType, byte[] keyWord, int[] szVerify);

    // 关键字添加图片
    public int AddWatermarkImageByKeyword(byte[] pdfFile, int fileLen, byte[] keyWord, int keywordLen, float width, float height, float opacity, int offset, byte[] sealImage, int sealImageLen, int style, byte[] outFile, int[] outFileLen);

    // 批量添加图片
    public int batchAddWatermarkImage(byte[] pdfFile, int fileLen, byte[] szPageNumber, int pageNumberLen, byte[] imageFile, int imageLen, float x, float y, float opacity, int style, byte[] outFile, int[] outFileLen);

    // 多个印章盖章
    public int hashMultiSignWithAuthType(int signType, int authType, byte[] signValueInfo, int signValueInfoLen, byte[] pdfData, int fileLen, byte[] multiSignSealBase64, int sealLen, int pageNum, float lx,
                                         float ly, int signCount, float spacing, int style, byte[] outBuf, int[] outFileLen);

    // 自定义印章盖章
    public int hashMultiSignWithAuthTypeCustom(int signType, int authType, byte[] signValueInfo, int signValueInfoLen, byte[] pdfData, int fileLen, byte[] multiSignSealBase64, int sealLen, int pageNum, float lx,
                                               float ly, int rows, int columns, int signCount, float spacing, int style, byte[] outBuf, int[] outFileLen);

}
