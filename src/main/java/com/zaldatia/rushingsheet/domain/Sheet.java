/*
 * Holds one sheet's number, state code and two timestamps, as kept in the sheets table. The
 * constructor fills in a missing receive time with a fixed string. getUploadTime hides the upload
 * time until the state is Finished, and getStateZh and toString turn the state code into a Chinese
 * display label. DBManager builds Sheets through the no-argument constructor, so those constructor
 * defaults do not apply to rows read back.
 */
package com.zaldatia.rushingsheet.domain;

public class Sheet {
    public String number;
    public String state;
    public String receiveTime;
    public String uploadTime;

    public Sheet(String number, String state, String receiveTime, String uploadTime) {
        this.number = number;
        this.state = state;
        // A null receive time becomes a fixed literal in the same yyyy-MM-dd HH:mm:ss shape that
        // the push receiver formats.
        if (receiveTime != null){
            this.receiveTime = receiveTime;
        }else {
            this.receiveTime = "2015-02-14 18:18:18";
        }
        if (uploadTime != number){
            this.uploadTime = uploadTime;
        }else {
            this.uploadTime = "工单暂未上传";
        }
    }

    public Sheet() {
    }

    /**
     * The comparison ignores case, so "finished" also counts. Any other state returns the
     * not-uploaded placeholder even when uploadTime is set, and a null state throws.
     */
    public String getUploadTime(){
        String upt = "工单暂未上传";
        if (this.state.equalsIgnoreCase("Finished")){
            upt = this.uploadTime;
        }
        return upt;
    }

    /**
     * Any code not listed falls to the unknown-state label; a null code throws in the string
     * switch.
     */
    public String getStateZh(String en){
        String result;
        switch (en){
            case "NotRead":
                result = "未读";
                break;
            case "ReadButNotFinished":
                result = "已读未完成";
                break;
            case "Finished":
                result = "已完成";
                break;
            case "MISSION_NOT_DOWNLOAD":
                result = "任务单下载失败";
                break;
            case "REPORT_UPLOAD_FAILED":
                result = "报告上传失败";
                break;
            case "DELETED":
                result = "删除状态";
                break;
            default:
                result = "未知状态";
        }
        return result;
    }

    public String toString(){
        return "工单号："+this.number+"\n状态："+ getStateZh(this.state);
    }
}
