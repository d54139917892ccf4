/*
 * Holds one profile's name, thumbnail string, subtitle, count and score as mutable fields behind
 * plain getters and setters, with no validation. Score and count start at 0; the strings stay null
 * until set. Nothing here ties the fields to each other.
 */
package unnamed;

public final class ProfileData {

    private String name;
    private String thumbnail;
    private String subtitle;
    private int count;
    private int score = 0;
    public final String getThumbnail() {
        return thumbnail;
    }

    public final void setThumbnail(String thumb)
	{
	    this.thumbnail = thumb;
	}

    public final String getSubtitle() {
        return subtitle;
    }

    public final void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public final int getCount() {
        return count;
    }

    public final void setCount(int count) {
        this.count = count;
    }

	public final String getName()
	{
		return name;
	}

	public final void setName(String name)
	{
		this.name = name;
	}

	public final int getScore() {
		return score;
	}

	public final void setScore(int score) {
		this.score = score;
		
	}

}
