package com.jalritix.simplicity.data;

/**
 * One row of the images table: path is the asset file name under images/, fav is 1 for a
 * favourite.
 */
public class ImageData {

	private int id;
	private String name;
	private String path;
	private int stars;
	private int fav;
	private String desc;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getStars() {
		return stars;
	}

	public void setStars(int stars) {
		this.stars = stars;
	}

	public void setFav(int fav) {
		this.fav = fav;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
