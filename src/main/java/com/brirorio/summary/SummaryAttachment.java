/*
 * Carries one attachment's summary ID, attachment number, file name and stored length, all as
 * strings as getAttachmentList reads them; it holds no file content.
 */
package com.brirorio.summary;

//定义会议纪要附件类
public class SummaryAttachment {

  String SummaryID;
  String AttachmentID;
  String Name;
  String Length;

  public SummaryAttachment(String SummaryID, String AttachmentID, String Name, String Length) {
    this.SummaryID = SummaryID;
    this.AttachmentID = AttachmentID;
    this.Name = Name;
    this.Length = Length;
  }

  public String getSummaryID() {
    return SummaryID;
  }

  public String getAttachmentID() {
    return AttachmentID;
  }

  public String getName() {
    return Name;
  }

  public String getLength() {
    return Length;
  }

}
