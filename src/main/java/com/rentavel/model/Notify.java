/*
 * Serializable notice record carrying a title, send time, body, sender and receiver details,
 * school, notice id, a local database id, read and image flags, and text fields for big and small
 * image paths. Public fields and getter/setter pairs give two ways to reach the same data.
 * readFlag and imageFlag are private and can only be reached through their accessors or the full
 * constructor. The no-argument constructor leaves every field at its Java default: null strings,
 * zero ints, and both flags false.
 */
package com.rentavel.model;

import java.io.Serializable;

/**
 *通知实体类
 *
 */
public class Notify implements Serializable {
	private static final long serialVersionUID = 8049349600434917315L;

		public String title;//通知标题

		public String createTime;//发布时间
        
		public String content;//通知内容

        public int senderId;//发信人或者群的id
        
		public String sender;//群
        
		public int senderType;//类型

		public int schoolId;
        
		public String receiver;//收信人
        
		public int noticeId;//通知id
        

		/**
		 * 通知未读还是已读的标志
		 */
		private boolean  readFlag;

		/**
		 * A single String covers all big-image paths, and this class neither splits nor joins it.
		 */
		public String bigImageList;//存放大图路径

		public String smallImageList;//存放小图路径
        
          /**
           * Kept apart from noticeId: id is the database row id, and noticeId is the notice's own
           * id.
           */
          public int id;//数据库中id

		public String getTitle() {
			return title;
		}
	
		
		
		
		
		
		/**
		 * Takes every field in one call. The parameter order differs from the declaration order:
		 * readFlag comes after id, and imageFlag comes last. Callers passing arguments by position
		 * must follow this signature.
		 */
		public Notify(String title, String createTime, String content,
				int senderId, String sender, int senderType, int schoolId,
				String receiver, int noticeId, String bigImageList,
				String smallImageList, int id, boolean readFlag,
				boolean imageFlag) {
			
			this.title = title;
			this.createTime = createTime;
			this.content = content;
			this.senderId = senderId;
			this.sender = sender;
			this.senderType = senderType;
			this.schoolId = schoolId;
			this.receiver = receiver;
			this.noticeId = noticeId;
			this.bigImageList = bigImageList;
			this.smallImageList = smallImageList;
			this.id = id;
			this.readFlag = readFlag;
			this.imageFlag = imageFlag;
		}


		public int getSenderId() {
			return senderId;
		}
	
	
	
		public void setSenderId(int senderId) {
			this.senderId = senderId;
		}
	
	
	
		/**
		 * 图片区分标志，有图:true，无图:false
		 */
		private boolean imageFlag;
	
		public void setTitle(String title) {
			this.title = title;
		}
	
	
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getSender() {
		return sender;
	}
	public void setSender(String sender) {
		this.sender = sender;
	}
	public int getSenderType() {
		return senderType;
	}

	public void setSenderType(int senderType) {
		this.senderType = senderType;
	}
	public int getSchoolId() {
		return schoolId;
	}
	public void setSchoolId(int schoolId) {
		this.schoolId = schoolId;
	}
	public String getReceiver() {
		return receiver;
	}
	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}
	public int getNoticeId() {
		return noticeId;
	}
	public void setNoticeId(int noticeId) {
		this.noticeId = noticeId;
	}
	public String getBigImageList() {
		return bigImageList;
	}
	public void setBigImageList(String bigImageList) {
		this.bigImageList = bigImageList;
	}
	public String getSmallImageList() {
		return smallImageList;
	}
	public void setSmallImageList(String smallImageList) {
		this.smallImageList = smallImageList;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public boolean isReadFlag() {
		return readFlag;
	}
	public void setReadFlag(boolean readFlag) {
		this.readFlag = readFlag;
	}
	public boolean isImageFlag() {
		return imageFlag;
	}
	public void setImageFlag(boolean imageFlag) {
		this.imageFlag = imageFlag;
	}
	public Notify(){
		super();
	}
	/**
	 * Prints every field, including the two private flags.
	 */
	@Override
	public String toString() {
		return "Notify [title=" + title + ", createTime=" + createTime
				+ ", content=" + content + ", senderId=" + senderId
				+ ", sender=" + sender + ", senderType=" + senderType
				+ ", schoolId=" + schoolId + ", receiver=" + receiver
				+ ", noticeId=" + noticeId + ", bigImageList=" + bigImageList
				+ ", smallImageList=" + smallImageList + ", id=" + id
				+ ", readFlag=" + readFlag + ", imageFlag=" + imageFlag + "]";
	}
	
	
}
