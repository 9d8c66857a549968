/*
 * Holds shared code values for extended objects, grouped into nested classes: safe and unsafe
 * range codes 1 and 99, lookup timeouts for contents, mapping and indexes, length limits, show
 * flags, inherit flags, share states, message types and the ActType enum. The fields are public
 * static but not final, so an assignment anywhere changes them for every reader. Length limits
 * work out to 5 * 1024 = 5120 for an object and 64 * 1024 = 65536 for object_page. In ShowType's
 * four-way codes the PC side adds 2 and the mobile side adds 1, so pcShow_mobileShow is 3, while
 * show and unshow reuse 1 and 0. ShareStatus strings put PC first and mobile second, 1 allowing
 * and 0 forbidding sharing, with 99 as the default.
 */
package cn.galvevio.api.wbobject;

public class ObjectConstants {

	/**
	 * 空对象，扩展对象获取时，如果获取到的值为ObjectConstants.EMPTY_OBJECT，则按照空对象进行处理
	 */
    public static String EMPTY_OBJECT = "{}";

	/**
	 * 分隔符
	 */
    public static String DOMAIN_SPLIT = ":";
	
	/**
	 * 安全区间
	 */
	public static class SafeType {
		/**
		 *安全区间
		 */
		public static int safe = 1;
		/**
		 *非安全区间
		 */
		public static int unsafe = 99;
		
	}

	/**
	 * 超时时间设置
	 */
	public static class Timeout {
		/**
		 *查询object_contents超时时间
		 */
		public static int contents = 500;
		/**
		 *查询object_mapping超时时间
		 */
		public static int mapping = 200;
		/**
		 *查询object_indexes超时时间
		 */
		public static int indexes = 500;
	}


	/**
	 * 长度限制
	 */
	public static class LengthLimit {
		/**
		 * object_id最小长度限制
		 */
		public static int objectIdLengthMin=3;
		/**
		 * object_id最大长度限制
		 */
		public static int objectIdLengthMax=64;
		/**
		 * object的最大长度
		 */
		public static int objectLengthMax= 5 * 1024;
		/**
		 * 写入object_page的最大长度
		 */
		public static int objectPageLengthMax= 64 * 1024;
		
	}
	/**
	 * 展示类别
	 */
	public static class ShowType{
		/**
		 * 扩展对象显示
		 */
		public static int show = 1;
		/**
		 * 扩展对象不显示
		 */
		public static int unshow = 0;
        /**
         * pc和mobile都不在扩展对象信息流显示
         */
        public static int pcUnshow_mobileUnshow = 0;
        /**
         * pc不显示mobile显示
         */
        public static int pcUnshow_mobileShow = 1;
        /**
         * pc显示mobile不显示
         */
        public static int pcShow_mobileUnshow = 2;

        /**
         * pc和mobile都显示
         */
        public static int pcShow_mobileShow = 3;
    }
	
	/**
	 * 扩展对象表现形式
	 * type 第一位标识pc端形式，第二位标识mobile端形式
	 */
	public static enum ActType{
		/**
		 * Codes are two characters, PC first and mobile second: PC 0 means url and 1 feed; mobile
		 * 0 url, 1 html5, 2 direct play, 3 third-party client; 99 marks no status.
		 */
		nonstatus("99"),
		pc2url_and_mobile2url("00") ,
		pc2url_and_mobile2html5("01") ,
		pc2url_and_mobile_play_direct("02") ,
		pc2url_and_mobile_call_3rd_client("03") ,
		pc2feed_and_mobile2url("10") ,
		pc2feed_and_mobile2html5("11"),
		pc2feed_and_mobile_play_direct("12") ,
		pc2feed_and_mobile_call_3rd_client("13") ;
		
		private String type;
		
		private ActType(String type){
			this.type = type;
		}
		
		/**
		 * Returns the two-character code, e.g. "12" for pc2feed_and_mobile_play_direct.
		 */
		public String getType(){
			return String.valueOf(type);
		}
	}
	
	
	/**
	 * 继承方式
	 */
	public static class InheritType {
		public static int inherit = 1;
		public static int uninherit = 0;
	}
	
	/**
     * 扩展对象的分享状态
     */
    public static class ShareStatus{
        /**
         *默认分享状态
         */
        public static String defaultShareType ="99";
        /**
         *pc端和mobile端都不允许分享
         */
        public static String pcUnShare_and_mobileUnShare ="00";
        /**
         *pc端不允许分享,mobile端允许分享
         */
        public static String pcUnShare_and_mobileShare ="01";
        /**
         *pc端允许分享,mobile端不允许分享
         */
        public static String pcShare_and_mobileUnShare ="10";
        /**
         *pc端和mobile端都允许分享
         */
        public static String pcShare_and_mobileShare ="11";
    }
	
	/**
	 * Message type values are the strings that get compared and sent, and they can differ from the
	 * field names, e.g. updateStatus holds update_status and CONNECTION_ADD holds c_add, so match
	 * on the value.
	 */
	public static class MsgType{
		public static String add = "add";
		public static String update="update";
		public static String delete = "delete";
		public static String addmapping = "addmpping";
		/**
		 * 添加话题到专辑的映射
		 */
		public static String addTopicMapping="addTopicMpping";

		public static String deleteTopicMapping = "deleteTopicMpping";
		/**
		 * 更新话题到专辑的映射
		 */
		public static String updateTopicMapping =	"updateTopicMapping";

		public static String updateStatus="update_status";

		//=============关系feed的type类别==================//
		/**
		 * 添加关系动态Feed
		 */
		public static String CONNECTION_ADD	                    =	"c_add";
		/**
		 * 批量添加关系动态Feed
		 */
		public static String CONNECTION_ADD_BATCH	            =	"c_add_batch";
		/**
		 * 更新关系动态Feed
		 */
		public static String CONNECTION_UPDATE	                =	"c_update";
    	/*
    	 * 删除关系动态Feed
    	 */
		public static String CONNECTION_DELETE	                =	"c_delete";
    	/*
    	 * 批量删除关系动态Feed
    	 */
		public static String CONNECTION_DELETE_BATCH	        =	"c_delete_batch";

		//================页面类别==================//
    	/*
    	 * 页面添加事件
    	 */
    	public static String PAGE_ADD			= 	"p_add";
    	/*
    	 * 页面更新事件
    	 */
    	public static String PAGE_UPDATE		= 	"p_update";
    	/*
    	 * 页面删除事件.
    	 */
    	public static String PAGE_DELETE		= 	"p_delete";

    	//================实体类型==================//
    	/*
    	 * 实体添加事件
    	 */
    	public static String ENTITY_ADD			= 	"e_add";
    	/*
    	 * 处理实体删除事件
    	 */
    	public static String ENTITY_DELETE		= 	"e_delete";
		
		//================数据更新类型，非状态变更==================//
		public static String UPDATE_MAPPING		= 	"update_mapping";
	}
}
