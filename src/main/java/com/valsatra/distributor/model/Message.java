/*
 * Holds one chat message's text, parent text, type, creation time, sender data and two ownership
 * flags. Every field except showProgressBar is set only by the constructor and has no setter. The
 * progress value alone can change later, through setProgressBarValue.
 */
package com.valsatra.distributor.model;

public class Message {

  private String text,CreateOn,parentString;
    private String messageType;
  private boolean belongsToCurrentUser,isFrom;
  /**
   * The constructor does not set this, so it starts at 0 until setProgressBarValue runs.
   */
  private int showProgressBar;
  private MemberData data;



  /**
   * Argument order differs from field order: parentString comes before text, and VALSATRAMessageType
   * is stored as messageType.
   */
  public Message(String parentString,String text, MemberData user, boolean belongsToCurrentUser, String VALSATRAMessageType, String CreateOn, boolean isFrom) {
    this.text = text;
    this.parentString = parentString;
    this.CreateOn = CreateOn;
    this.data = user;
    this.messageType = VALSATRAMessageType;
    this.belongsToCurrentUser = belongsToCurrentUser;
    this.isFrom = isFrom;
  }

/**
 * Returns isFrom, which is stored apart from belongsToCurrentUser; the two flags can differ.
 */
public boolean getisFrom(){
      return isFrom;
}
  public String getText() {
    return text;
  }

  public String getMessageType() {
    return messageType;
  }

    public String getCreateOn() {
    return CreateOn;
  }


  public String getParentString() { return parentString; }

  public MemberData getData() {
    return data;
  }

  public boolean isBelongsToCurrentUser() {
    return belongsToCurrentUser;
  }

  /**
   * Returns the last value given to setProgressBarValue, or 0 if it was never called.
   */
  public int ProgressBarValue() {
    return showProgressBar;
  }
  public void setProgressBarValue(int showProgressBar) {
    this.showProgressBar = showProgressBar;
  }
}
