package com.melrorix.seal.example;

import com.melrorix.seal.service.Impl.HashSignOperator;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * 示例：调用方如何使用本SDK。指向签章服务器，在文档第0页盖章，把盖章后的文档写在原文件旁边
 * （sealed-原文件名），并打印验章结果。
 * 用法：SealExample 服务器地址 文档路径 印章id 客户号
 */
public class SealExample {

    public static void main(String[] args) throws Exception {
        if (args.length != 4) {
            System.err.println("用法: SealExample 服务器地址 文档路径 印章id 客户号");
            System.exit(2);
        }
        new HashSignOperator(args[0]);
        Path source = Paths.get(args[1]);
        // 文件类型(0：PDF  1：OFD)
        int docType = source.toString().toLowerCase().endsWith(".ofd") ? 1 : 0;
        byte[] sealed = HashSignOperator.hashSignByUserIdSingle(docType, Files.readAllBytes(source), args[2], args[3], 0, 100, 100);
        Path target = source.resolveSibling("sealed-" + source.getFileName());
        Files.write(target, sealed);
        System.out.println("已写入: " + target);
        System.out.println(HashSignOperator.hashVerifySign(docType, sealed));
    }
}
