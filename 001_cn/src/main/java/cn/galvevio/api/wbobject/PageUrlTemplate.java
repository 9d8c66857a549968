/*
 * Wraps one URL regex with a format string and an object domain. match() fills the format's %s
 * slots with the regex's capture groups in order, then puts the domain and a colon in front to
 * form the object id.
 */
package cn.galvevio.api.wbobject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.util.StringUtils;

public class PageUrlTemplate {
	private Pattern pattern;
	private String pageIdFormatter;
	private String objectDomain;
	private int patternGroupCount;

	private int type;

	public PageUrlTemplate(String pattern, String pageIdFormatter,
			String objectDomain) {
		this(pattern, pageIdFormatter, objectDomain, PageUrlInfo.OBJECT_PAGE);
	}

	public PageUrlTemplate(String pattern, String pageIdFormatter,
			String objectDomain, int type) {
		this.pattern = Pattern.compile(pattern);
		this.pageIdFormatter = pageIdFormatter;
		this.objectDomain = objectDomain;
		// Counts every '%' character, and that count is the number of groups passed to
		// String.format; "100000%s_%s" uses groups 1 and 2.
		this.patternGroupCount = StringUtils.countOccurrencesOf(pageIdFormatter,
				"%");
		this.type = type;
	}

	public PageUrlInfo match(String url) {
		Matcher matcher = pattern.matcher(url);
		if (!matcher.find())
			return null;
		// Thrown only after a successful match, when the formatter needs more groups than the
		// regex defines.
		if (patternGroupCount > matcher.groupCount()) {
			throw new IllegalArgumentException("url:" + url
					+ ", try to match:" + pattern + ", with group count:"
					+ patternGroupCount);
		}
		String[] pageIdParams = new String[patternGroupCount];
		for (int i = 0; i < patternGroupCount; i++) {
			pageIdParams[i] = matcher.group(i + 1);
		}
		String pageId = String.format(pageIdFormatter, (Object[]) pageIdParams);
		String objectId = objectDomain + ":" + pageId;
		return new PageUrlInfo(pageId, objectId, type);
	}

}
