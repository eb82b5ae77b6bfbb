/*
 * Holds one game save: a file name plus its content as a string and as raw bytes. It is built
 * either from a name and a string, or from a JSON object whose Base64 fileData is decoded to bytes
 * and then read as UTF-8 text. GameArchiveUtil creates it through fromParams when loading and
 * reads it when saving.
 */
package com.peldadex.sdk.additional;

import android.text.TextUtils;

import com.peldadex.sdk.utils.Base64;

import org.json.JSONObject;

public class GameArchiveInfo {
    private byte[] fileData;
    private String fileDataStr;
    private String fileName;

    /**
     * Empty name and string, but fileData stays null; GameArchiveUtil gives this object to load
     * listeners when there is no result.
     */
    public GameArchiveInfo() {
        this.fileName = "";
        this.fileDataStr = "";
    }

    public GameArchiveInfo(String fileName, String fileDataStr) {
        this.fileName = fileName;
        this.fileDataStr = fileDataStr;
        // The bytes use the platform default charset. A null fileDataStr throws here, which
        // fromParams avoids by returning null.
        this.fileData = fileDataStr.getBytes();
    }

    static GameArchiveInfo fromParams(String fileName, String fileDataStr) {
        if (fileDataStr == null) {
            return null;
        }

        return new GameArchiveInfo(fileName, fileDataStr);
    }

    static GameArchiveInfo fromJson(JSONObject jsonObject) {
        if(jsonObject == null) {
            return null;
        }

        GameArchiveInfo result = new GameArchiveInfo(jsonObject);
        return result;
    }

    /**
     * A missing fileName becomes "" through optString. If fileData is empty or fails to decode,
     * fileDataStr and fileData stay null, unlike in the public constructors.
     */
    private GameArchiveInfo(JSONObject jsonObject) {
        if(jsonObject != null) {
            fileName = jsonObject.optString("fileName");
            String fileDataStr = jsonObject.optString("fileData");

            try {
                if (!TextUtils.isEmpty(fileDataStr)) {
                    fileData = Base64.decode(fileDataStr);
                    this.fileDataStr = new String(fileData, "UTF-8");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public byte[] getFileData() {
        return fileData;
    }

    public String getFileDataStr() {
        return fileDataStr;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Only the bytes change and fileDataStr keeps its old value; GameArchiveUtil.save uses the
     * bytes only when fileDataStr is empty.
     */
    public void setFileData(byte[] fileData) {
        this.fileData = fileData;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public String toString() {
        return "GameArchiveInfo{" +
                "fileName='" + fileName + '\'' +
                ", fileDataStr='" + fileDataStr + '\'' +
                '}';
    }
}
