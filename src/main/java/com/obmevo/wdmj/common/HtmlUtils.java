/*
 * Pulls the content attribute of a named meta tag out of HTML with jsoup, in two independent ways.
 * getHtml parses a built-in page, serializes its meta elements to text and cuts the value out with
 * string splitting and replacement, printing it to standard output. getMetaFromHtmlByName takes
 * caller-supplied HTML and a tag name and returns the value through a jsoup attribute selector.
 * The two methods share no state, so they can be called in any order.
 */
package com.obmevo.wdmj.common;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

// Parses a fixed HTML page, splits its meta tags on "meta", and prints the content of the
// fullway:token meta tag, or any exception raised.
public class HtmlUtils {

	/**
	 * Takes no input and returns nothing; its only effect is what it prints, so a caller learns
	 * neither the token nor whether parsing failed.
	 */
	public static void getHtml() {
		try {
			// Jsoup.parse is given no base URI, so the relative href and src paths in the page
			// stay relative; nothing below reads them anyway.
			Document doc = Jsoup
					.parse("\n<!DOCTYPE html>\n"
							+ "<html lang=\"zh-cn\"><head>\n"
							+ "<meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\">\n"
							+ "    <meta charset=\"UTF-8\">\n"
							+ "    <meta http-equiv=\"pragma\" content=\"no-cache\">\n"
							+ "    <meta http-equiv=\"Cache-Control\" content=\"no-store, must-revalidate\">\n"
							+ "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=0\">\n"
							+ "    <meta name=\"fullway:keywords\" content=\"ExampleVendor\">\n"
							+ "    <meta name=\"fullway:token\" content=\"kbLYJSu34QdKbrE/mpfUeSHPQUt/dZXqIrYFvwqdM6imT2EPhdiLVxh9Vlvyn76iq53Cu1EerDCjwQxa0NpIhlYmzF5kaWWytCMNa8fiTGL4o2CieXFpqvgYi3zvNbtBVr+pJzO2QP8r2sddF5+QdoFSCs37i9pvRV1mYA506WBbk552zCnyKjNJl4j8Y2Mc5jenTDyFjtzVc8UlxyQNxjpNTE2v0WNogUSzXhZ8EUefngDDMqUGM2GmHOTmJzLJWchDg6JTBvA=\">\n"
							+ "    <title>健康云</title>\n"
							+ "    <link rel=\"stylesheet\" type=\"text/css\" href=\"/business-facade-huayan/css/app.css\">\n"
							+ "</head>\n" + "<body class=\"\">\n"
							+ "    <div class=\"app-box H5FullscreenPage-wrap\">\n"
							+ "        <div class=\"page-00\" style=\"height: 80%\">\n"
							+ "            <div class=\"change\">\n"
							+ "                <a href=\"http://www.portal.example/healthcloud2/doctor-index.html\"><span>去下载医生端 &gt;&gt;</span></a>\n"
							+ "            </div>\n"
							+ "            <div style=\"padding-top: 100px;\" class=\"logo\"><img src=\"/business-facade-huayan/imgs/a38623f41453171512147.png\"></div>\n"
							+ "            <div style=\"padding-top: 60px; padding-bottom: 10%;\" class=\"title\">健康云</div>\n"
							+ "            <div style=\"padding-top: 10px;\" onclick=\"isOpenUrl(this)\" url=\"http://www.portal.example/download/patient-healthcloud_03.apk\" class=\"android\"><img src=\"/business-facade-huayan/imgs/btn-android.png\"></div>\n"
							+ "            <div style=\"padding-top: 10px;\" onclick=\"isOpenUrl(this)\" url=\"https://itunes.apple.com/cn/app/shang-hai-jian-kang-yun/id1016151632?mt=8\" class=\"iphone\"><img src=\"/business-facade-huayan/imgs/btn-iphone.png\"></div>\n"
							+ "        </div>\n"
							+ "        <div class=\"page-01\">\n"
							+ "            <div style=\"padding-top: 80px;\" class=\"title01\">亲情健康</div>\n"
							+ "            <div class=\"content01\">时刻关注家人健康<br>是我们应尽的责任</div>\n"
							+ "            <div style=\"padding-top: 6%;\" class=\"icon01\"><img style=\"width: 400px;\" src=\"/business-facade-huayan/imgs/aa_01.png\"></div>\n"
							+ "        </div>\n" + "        <div class=\"page-02\">\n"
							+ "            <div style=\"padding-top: 80px;\" class=\"title02\">有医可寻</div>\n"
							+ "            <div class=\"content02\">签约你的家庭医生<br>提供医疗全程服务</div>\n"
							+ "            <div style=\"padding-top: 6%;\" class=\"icon01\"><img style=\"width: 400px;\" src=\"/business-facade-huayan/imgs/aa_02.png\"></div>\n"
							+ "        </div>\n" + "        <div class=\"page-03\">\n"
							+ "            <div style=\"padding-top: 80px;\" class=\"title03\">慢病管理</div>\n"
							+ "            <div class=\"content03\">你的慢病管理梦想<br>家庭医生与你同行</div>\n"
							+ "            <div style=\"padding-top: 6%;\" class=\"icon01\"><img style=\"width: 400px;\" src=\"/business-facade-huayan/imgs/aa_03.png\"></div>\n"
							+ "        </div>\n" + "        <div class=\"page-04\">\n"
							+ "            <div style=\"padding-top: 80px;\" class=\"title02\">电子病历</div>\n"
							+ "            <div class=\"content02\">你的电子健康档案<br>随时随地轻松查阅</div>\n"
							+ "            <div style=\"padding-top: 6%;\" class=\"icon01\"><img style=\"width: 400px;\" src=\"/business-facade-huayan/imgs/aa_04.png\"></div>\n"
							+ "        </div>\n" + "        <div class=\"page-05\">\n"
							+ "            <div style=\"padding-top: 80px;\" class=\"title05\">全程健康  全程服务</div>\n"
							+ "            <div class=\"content05\">现在开始下载</div>\n"
							+ "            <div style=\"padding-top: 10px;\" onclick=\"isOpenUrl(this)\" url=\"http://www.portal.example/download/patient-healthcloud_03.apk\" class=\"android\"><img src=\"/business-facade-huayan/imgs/btn-android.png\"></div>\n"
							+ "            <div style=\"padding-top: 10px;\" onclick=\"isOpenUrl(this)\" url=\"https://itunes.apple.com/cn/app/shang-hai-jian-kang-yun/id1016151632?mt=8\" class=\"iphone\"><img src=\"/business-facade-huayan/imgs/btn-iphone.png\"></div>\n"
							+ "            <div class=\"qrcode\"><img src=\"/business-facade-huayan/imgs/qrcode.jpg\"></div>\n"
							+ "            <div class=\"qrcode-msg\">扫描关注微信公众微信号</div>\n"
							+ "    </div>\n" + "</div>\n"
							+ "<script src=\"/business-facade-huayan/js/zepto.js\"></script>\n"
							+ "<script src=\"/business-facade-huayan/js/app.js\"></script>\n"
							+ "\n" + "\n" + "</body></html>");
			// Collects every meta element in document order, here the seven in the head, with the
			// fullway:token tag last.
			Elements body = doc.select("meta");
			// Elements.toString serializes each matched element's outer HTML and joins them with
			// newlines, which turns the tags back into plain text for the splitting below.
			String bodyHtml = body.toString();
			// Splitting on the bare word cuts at every occurrence of "meta", in tag names and in
			// attribute values alike. The token tag's piece is then the text between its own tag
			// name and the end of the string, for example ` name="fullway:token" content="...">`.
			String[] bodyArr = bodyHtml.split("meta");
			for (String token : bodyArr) {
				// The match relies on jsoup writing the attribute with double quotes and exactly
				// this spelling; any other quoting would be skipped silently.
				if (token.contains("name=\"fullway:token\"")) {
					// Removing the name attribute, the content=" prefix and the closing
					// quote-bracket leaves only the value and the surrounding spaces. Each replace
					// acts on every occurrence, so the same text inside the value would also be
					// removed.
					token = token.replace("name=\"fullway:token\"", "");
					token = token.replace("content=\"", "");
					token = token.replace("\">", "");
					// Drops the spaces left where the name attribute and the separators were cut
					// out.
					token = token.trim();
					System.out.println("Exception:" + token);
				}
			}
		} catch (Exception e) {
			// Catches any exception from parsing, selecting or string handling and prints it
			// instead of rethrowing it.
			System.out.println("Exception:" + e);
		}
	}

	/**
	 * The content of the first meta tag with the given name, as getHtml finds the token; "" when
	 * there is none.
	 */
	public static String getMetaFromHtmlByName(String html, String name) {
		// The name is pasted into the selector unquoted, so it must form a valid jsoup attribute
		// selector. Elements.attr returns the value from the first match that has the attribute,
		// and "" when no tag matches.
		return Jsoup.parse(html).select("meta[name=" + name + "]").attr("content");
	}
}
