/*
 * Holds one weight record with its date, weight and comment, plus database ids and a link to an
 * earlier entry. It can be built from a CSV row and turned back into one, and it formats its
 * weight for display in one of three units. Equality and hashing use the id alone.
 */
package net.zenrifen.w_grapher.db.dto;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;

import net.zenrifen.w_grapher.db.BaseTable;
import net.zenrifen.w_grapher.db.UserProperties;
import net.zenrifen.widgets.DateUtils;
import net.zenrifen.widgets.Metrics;

public class WeightEntry implements Serializable {
	
	private Long id;
	private Long category;
	private Long owner;
	
	
	private Date date;
	private double weight;
	private String comment;
	
	/**
	 * Package-private link to an earlier entry, set only through the four-argument constructor or
	 * the setter.
	 */
	WeightEntry previousEntry;

	/**
	 * A blank entry starts at the user default weight and the current moment.
	 */
	public WeightEntry() {
		this.weight = UserProperties.DEFAULT_WEIGHT; 
		this.date = new Date(); 
	}
	
	public WeightEntry(final Date date, final double weight, final String comment) {
		this(date, weight, comment, null);
	}

	public WeightEntry(final Date date, final double weight, final String comment, final WeightEntry previousEntry) {
		this.date = date;
		this.weight = weight;
		this.comment = comment;
		this.previousEntry = previousEntry;
	}

	/**
	 * Expects at least three fields: date, weight and comment. A date that fails to parse leaves
	 * the date null, and a bad weight leaves it at 0.0, so the row is still accepted.
	 */
	public WeightEntry(final String[] csvRecord) {
		try {
			this.date = BaseTable.FULL_DATE_FORMAT.parse(csvRecord[0]);
		} catch(ParseException ignored) {  }
		try {
			this.weight = Double.parseDouble(csvRecord[1]);
		} catch(NumberFormatException ignored) {  }
		this.comment = csvRecord[2];
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public double getWeight() {
		return weight;
	}
	
	/**
	 * The stored weight is treated as pounds, since both other units are converted from lbs. Any
	 * metric other than 1 or 3 prints the raw value.
	 */
	public String getFormatedWeight(final int metric) {
		String result = "";
		double w = weight;
		// 3 = stones, 1 = kilograms, otherwise pounds
		if(metric == 3) {
			final double[] stones = Metrics.lbsToStones(w);
			result = Metrics.getStonesString(stones);
		} else {
			if(metric == 1) {
				w = Metrics.lbsToKg(weight);
			}
			final int[] r = Metrics.getIntegerAndFractional(w);
			// The split parts are joined back into one decimal, so {70, 3} gives 70.3, which
			// prints as "70.3". The separator follows the default locale.
			result = String.format("%.1f", r[0] * 1D + r[1] / 10D);
		}
		return result;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public String getFormatedDate() {
		return date != null ? BaseTable.FULL_DATE_FORMAT.format(getDate()) : "";
	}
	
	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getComment() {
		return comment == null ? "" : comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
	
	/**
	 * Writes the stored weight without converting it, always joined with a dot. A null comment
	 * becomes an empty field.
	 */
	public String[] getCSV() {
		final int[] r = Metrics.getIntegerAndFractional(weight);
		final String[] result = new String[]{
				getFormatedDate(),
				r[0] + "." + r[1],
				getComment()};
		return result;
	}
	
	public WeightEntry getPreviousEntry() {
		return previousEntry;
	}

	public void setPreviousEntry(WeightEntry previousEntry) {
		this.previousEntry = previousEntry;
	}
	
	public String getDateHash() {
		return DateUtils.getDateHash(date);
	}

	@Override
	public boolean equals(Object o) {
		// Two entries are equal by id alone, so two entries whose ids are both null count as
		// equal.
		boolean result = this == o;
		if(!result) {
		    if (o != null && getClass() == o.getClass()) {
		    	final WeightEntry that = (WeightEntry) o;
		        result = id != null ? id.equals(that.id) : that.id == null;
		    }
		}
        return result;
	}
	
	@Override
	public int hashCode() {
	    // Kept in step with equals: an entry with a null id hashes to 0.
	    int result = id != null ? id.hashCode() : 0;
	    return result;    
	}
}
