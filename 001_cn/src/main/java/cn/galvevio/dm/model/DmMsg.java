package cn.galvevio.dm.model;

public class DmMsg {

	/**
	 * 业务类型
	 */
	public String business_type;
	/**
	 * 消息ID。
	 */
	public long id;
	/**
	 * 消息类型
	 */
	public String type;
	/**
	 * 事件类型
	 */
	public String event_type;
	/**
	 * 该消息的序列号。序列号是经过HASH运算得到的mid的唯一标识。
	 */
	public long mid;
	/**
	 * 该消息的序列号。序列号是没有经过HASH运算的mid的唯一标识。
	 */
	public long status_id;
	/**
	 * 发消息者ID，即该消息的发者的用户UID。
	 */
	public long sender_id;
	/**
	 * 发消息者昵称，即发消息者的用户昵称。
	 */
	public String sender_name;
	/**
	 * 收消息者ID，即该消息的收者的用户UID。
	 */
	public long recipient_id;
	/**
	 * 收消息者昵称，即收消息者的用户昵称。
	 */
	public String recipient_name;
	/**
	 * 主人ID
	 */
	public long owneruid;
	/**
	 * 主人姓名
	 */
	public String ownername;
	/**
	 * 另一方ID
	 */
	public long otheruid;
	/**
	 * 另一方姓名
	 */
	public String othername;
	/**
	 * 消息的文本。
	 */
	public String content;
	/**
	 * 媒体类型
	 */
	public int media_type;
	/**
	 * 是否是大dm消息
	 */
	public boolean isLargeDM;
	/**
	 * 来源id
	 */
	public int appid;
	/**
	 * 用户的ip地址
	 */
	public String ip;

	/**
	 * 系统消息类型
	 */
	public int dm_type;

	/**
	 * 内容盒子归属类型
	 */
	public String content_box_type;
	/**
	 * 消息发送者 盒子归属类型
	 */
	public String sender_box_type;
	/**
	 * 消息接收者 盒子归属类型
	 */
	public String receiver_box_type;

	/**
	 * 存入个人对方私信盒内容id，没有生成则填空
	 */
	public long fuid;
	/**
	 * 消息发送的时间
	 */
	public String time;
	/**
	 * 附件ID
	 */
	public String att_ids;
	public long oriImageId;
	/**
	 * 消息推送时间
	 */
	public String pushtime;
	/**
	 * 扩展字段项信息
	 */
	public String extensions;
	/**
	 * 纬度
	 */
	public String latitude;
	/**
	 * 经度
	 */
	public String longitude;

}
