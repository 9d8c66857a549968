/*
 * Holds the list of UserMarkedModel entries for a single uid, built on Guava's ForwardingList over
 * an ArrayList that the private constructor creates. The single-element add and set methods reject
 * a null element with NullPointerException. They reject an element whose uid differs from the
 * list's with IllegalArgumentException. The bulk addAll methods and the iterator, subList, equals
 * and hashCode methods go through Guava's standard* helpers. Those helpers work through this
 * class's own overridden methods, so bulk inserts reach the checked add paths. Instances come only
 * from createUserMarkedListModel.
 */
package cn.galvevio.api.user.model;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ForwardingList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class UserMarkedListModel extends ForwardingList<UserMarkedModel> implements Iterable<UserMarkedModel>, Serializable {
	

	private static final long serialVersionUID = -1250140155236536286L;

	/**
	 * Boxed owner id that every element's uid is compared against with equals.
	 */
	private Long uid;

	/**
	 * Backing storage for every forwarded list call; delegate() returns it.
	 */
	private ArrayList<UserMarkedModel> delegate;

	/**
	 * capacity becomes the ArrayList's initial capacity, so a negative value makes the ArrayList
	 * constructor throw IllegalArgumentException.
	 */
	private UserMarkedListModel(long uid, int capacity) {
		super();
		this.uid = uid;
		this.delegate = new ArrayList<UserMarkedModel>(capacity);
	}

	/**
	 * 工厂方法，创建一个UserMarkedListModel对象
	 * 
	 * @param uid
	 *            用户ID
	 * @param capacity
	 *            用户标签集合的容量大小
	 * @return UserMarkedListModel
	 */
	public static UserMarkedListModel createUserMarkedListModel(long uid, int capacity) {
		return new UserMarkedListModel(uid, capacity);
	}

	
	/**
	 * 根据标签类型获取标签对象
	 * 
	 * @param type
	 *            标签类型
	 * @return UserMarkedModel
	 */
	public UserMarkedModel getTagNameByType(int type) {
		// Only types 0 and 1 are accepted; any other type, such as 2 or -1, returns null without
		// scanning the list.
		if (type < 0 || type > 1) {
			return null;
		}
		UserMarkedModel userMarkedModel = null;
		// Returns the first non-null entry whose type matches, so with duplicates the earlier one
		// wins; null if none matches.
		for (UserMarkedModel model : delegate()) {
			if (model != null && type == model.getType()) {
				userMarkedModel = model;
				break;
			}
		}
		return userMarkedModel;
	}

	public List<UserMarkedModel> getUserMarkedModelList() {
		// Returns the backing ArrayList itself rather than a copy, so changes made through it show
		// up in this list.
		return this.delegate();
	}

	protected List<UserMarkedModel> delegate() {
		return delegate;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @throws IllegalArgumentException
	 *             if {@code element} doesn't own by our uid
	 */
	public void add(int index, @Nonnull UserMarkedModel element) {
		// checkNotNull runs before the uid comparison, so a null element fails with
		// NullPointerException, not IllegalArgumentException.
		Preconditions.checkArgument(Preconditions.checkNotNull(element, "adding element must not be null").uid.equals(uid),
				"adding mask must belong to source %s, but actually it belongs to %s", uid, element.uid);
		super.add(index, element);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @throws IllegalArgumentException
	 *             if {@code element} doesn't own by our uid
	 */
	public boolean add(@Nonnull UserMarkedModel element) {
		Preconditions.checkArgument(Preconditions.checkNotNull(element, "adding element must not be null").uid.equals(uid),
				"adding mask must belong to source %s, but actually it belongs to %s", uid, element.uid);
		// standardAdd appends by calling add(size(), element), so the element is checked again in
		// the indexed add.
		return standardAdd(element);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @throws IllegalArgumentException
	 *             if there are elements don't own by our uid
	 */
	public boolean addAll(@Nonnull Collection<? extends UserMarkedModel> collection) {
		// Guava's standardAddAll adds the elements one at a time through add(), so each element
		// must pass the uid check. Elements added before a failing one stay in the list.
		return standardAddAll(Preconditions.checkNotNull(collection, "collection"));
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @throws IllegalArgumentException
	 *             if {@code element} doesn't own by our uid
	 */
	public UserMarkedModel set(int index, @Nonnull UserMarkedModel element) {
		Preconditions.checkArgument(Preconditions.checkNotNull(element, "adding element must not be null").uid.equals(uid),
				"adding mask must belong to source %s, but actually it belongs to %s", uid, element.uid);
		return super.set(index, element);
	}

	public boolean remove(@Nullable Object object) {
		// Objects that are not UserMarkedModel instances return false without searching the list;
		// null also takes this path.
		if (object instanceof UserMarkedModel) {
			return super.remove(object);
		}
		return false;
	}

	/**
	 * Goes through indexOf, which ForwardingList forwards to the backing ArrayList and its element
	 * equals.
	 */
	public boolean contains(@Nullable Object object) {
		return indexOf(object) >= 0;
	}

	/** <i>Java Doc:</i> forward to {@linkplain List#lastIndexOf(Object)} */
	public int lastIndexOf(@Nullable Object element) {
		return standardLastIndexOf(element);
	}

	public boolean containsAll(@Nonnull Collection<?> collection) {
		for (Iterator<?> iterator = Preconditions.checkNotNull(collection, "collection").iterator(); iterator.hasNext();) {
			if (!contains(iterator.next())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @throws IllegalArgumentException
	 *             if there are elements don't own by our uid
	 */
	public boolean addAll(int index, @Nonnull Collection<? extends UserMarkedModel> elements) {
		// Inserts through the list iterator from standardListIterator, which adds each element at
		// the moving index. The inserted elements keep their original order starting at index.
		return standardAddAll(index, Preconditions.checkNotNull(elements, "elements"));
	}

	@Nonnull
	public List<UserMarkedModel> subList(int fromIndex, int toIndex) {
		return standardSubList(fromIndex, toIndex);
	}

	@Nonnull
	public Iterator<UserMarkedModel> iterator() {
		return standardIterator();
	}

	@Nonnull
	public ListIterator<UserMarkedModel> listIterator() {
		return standardListIterator();
	}

	@Nonnull
	public ListIterator<UserMarkedModel> listIterator(int index) {
		return standardListIterator(index);
	}

	@Override
	public boolean equals(Object object) {
		// Equal only to another UserMarkedListModel with equal elements in the same order; uid is
		// not compared, so two lists for different users that are both empty are equal.
		return object == this || object instanceof UserMarkedListModel && standardEquals(object);
	}

	@Override
	public int hashCode() {
		// Uses the List hash contract, which stays consistent with the element-wise equals above.
		return standardHashCode();
	}

	@Override
	public String toString() {
		// Prints uid, the element count and the elements themselves.
		return Objects.toStringHelper(this).add("uid", uid).add("size", size())
				.add("markedlist", delegate).toString();
	}

}
