package cds.savot.model;

import java.util.Vector;

/*****************************************************************************\
  Class used for heterogeneous vectors with differents length (e.g. Info attribute)
  A set is a vector of more complex objects like SavotField, SavotGroup, SavotInfo,
\*****************************************************************************/
public class SavotSet {
	/**
	 * The set content
	 */
	protected Vector set;

	/**
	 * The constructor
	 */
	public SavotSet() {
		// The vector is created lazily by addItem, so it stays null until the first item and
		// getItems can return null.
		set=null;
	}

	/**
	 * Add an item into the set
	 *
	 * @param item -
	 *          the object to add
	 */
	public void addItem(Object item) {
		if (set==null) set = new Vector();
		set.addElement(item);
	}

	/**
	 * Get an item at position _position_ into the set
	 * 
	 * @param position -
	 *          the requested object position
	 * @return Object - the object retrieved
	 */
	public Object getItemAt(int position) {
		if (set==null) return null;
		// An out-of-range position gives null rather than an exception, so a stored null item
		// looks the same as a miss.
		if(position>=0&&position<set.size())
			return set.elementAt(position);
		else
			return null;
	}
	
	/**
	 * Remove the object at position _position_
	 * 
	 * @param position -
	 *          the requested object position
	 */
	public void removeItemAt(int position) {
		if(set!=null&&position>=0&&position<set.size())
			set.removeElementAt(position);
	}

	/**
	 * Remove all the objects from the set
	 */
	public void removeAllItems() {
		if(set!=null&&set.size()>0) {
			// The vector is emptied, not dropped, so getItems returns an empty vector afterwards
			// instead of null.
			set.removeAllElements();
		}
	}

	/**
	 * Set the _set_ vector of items
	 *
	 * @param set -
	 *          the vector of items
	 */
	public void setItems(Vector set) {
		// Keeps the passed vector itself, so later changes through either reference show in both.
		this.set = set;
	}

	/**
	 * Get the _set_ vector of items
	 * 
	 * @return set - the vector of items
	 */
	public Vector getItems() {
		return set;
	}

	/**
	 * Get the _size_ of the vector of items
	 * 
	 * @return size - the vector size
	 */
	public int getItemCount() {
		if (set != null) {
			return set.size();
		}
		return 0;
	}
}
