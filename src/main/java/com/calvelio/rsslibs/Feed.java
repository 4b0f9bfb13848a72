package com.calvelio.rsslibs;

import java.io.Serializable;
import java.text.ParseException;

/**
 * One item of a news or jobs feed. The parser sets the date as the feed writes it; it is kept in
 * the French long form that ContainerData's formatters prepare.
 */
public class Feed implements Serializable {
	private static final long serialVersionUID = 1L;

	private long id;
	private String title;
	private String link;
	private String pubDate;
	private String description;
	private String image;
	private String content;
	private String category;
	private String keyword;

	public Feed() {
	}

	public Feed(long id, String title, String link, String pubDate, String description, String image, String content, String category) {
		this.id = id;
		this.title = title;
		this.link = link;
		this.pubDate = pubDate;
		this.description = description;
		this.image = image;
		this.content = content;
		this.category = category;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getPubDate() {
		return pubDate;
	}

	/**
	 * Reads "Mon, 03 Mar 2014 10:00:00 +0100" (or "03/03/2014") and keeps "lundi 3 mars"; a date
	 * in neither form is kept as it is.
	 */
	public void setPubDate(String pubDate) {
		this.pubDate = pubDate.trim();
		// The two lists load on their own threads, and the shared formatters are not thread-safe
		synchronized (ContainerData.class) {
			try {
				this.pubDate = ContainerData.curFormatersimple.format(ContainerData.curFormater.parse(this.pubDate));
			} catch (ParseException e) {
				try {
					this.pubDate = ContainerData.curFormatersimple.format(ContainerData.curFormaterSlashes.parse(this.pubDate));
				} catch (ParseException e2) {
				}
			}
		}
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
}
