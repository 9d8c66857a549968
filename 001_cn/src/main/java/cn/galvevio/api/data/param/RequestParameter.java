/*
 * Groups per-request parameter holders as inner classes; they are non-static, so each one needs an
 * enclosing RequestParameter, and the constructor creates the content and media holders once, into
 * final fields.
 */
package cn.galvevio.api.data.param;

public class RequestParameter {
	
	public final ContentParameter contentParameter;
	public final MediaParamter mediaParameter;
	
	
	public class ContentParameter{
		
	}
	
	public class IndexParameter{
		
	}
	
	public class MediaParamter{
		private String media_opts;

		public String getMedia_opts() {
			return media_opts;
		}

		public void setMedia_opts(String media_opts) {
			this.media_opts = media_opts;
		}
	}


	public RequestParameter() {
		this.contentParameter = new ContentParameter();
		this.mediaParameter = new MediaParamter();
	}
	
}
