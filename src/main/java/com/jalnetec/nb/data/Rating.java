package com.jalnetec.nb.data;

/**
 * The rating of a movie: its MPAA rating text and its star rating.
 */
public class Rating {

	private String mpaaRating;

	private int star;

	public String getMpaaRating() {
		return mpaaRating;
	}

	public void setMpaaRating(String mpaaRating) {
		this.mpaaRating = mpaaRating;
	}

	public int getStar() {
		return star;
	}

	public void setStar(int star) {
		this.star = star;
	}
}
