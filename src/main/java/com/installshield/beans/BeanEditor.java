package com.installshield.beans;

import com.installshield.beans.editors.ExtendedPropertyEditor;
import com.installshield.beans.editors.StringEditor;

import java.beans.BeanInfo;
import java.beans.FeatureDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Vector;

/**
* This is a utility class that connects a target object to a descriptor
* for its properties and methods. Users of this class can, among other
* things, get and set property values, add and remove listeners, and
* obtain the human-readable display names for the bean and its properties.
*
* To use this class, the Java Beans framework is employed, as well as the
* extended version installed by InstallShield.
*/

public class BeanEditor implements PropertyChangeListener {
	/**
	 * The target object. It is null until setBean() is called, and methods that call getClass() on
	 * it need it set.
	 */
	private Object bean;

	private BeanInfo beanInfo;

	private String titlePropertyName;

	private String defaultTitle;

	private ExtendedPropertiesManager epm;

	private Vector beanEditorListeners;

	private Vector propertyListeners;

	/**
	 * Class objects cached on first use through classForName(). They are null until then.
	 */
	static Class stringArrayEditorClass;

	static Class beanEditorClass;

	static Class objectClass;

	static {
		// Puts the InstallShield editor package ahead of the existing search path, so its editors
		// are found before same-named ones elsewhere. A null path yields a one-entry array.
		String[] paths = PropertyEditorManager.getEditorSearchPath();
		String[] newPaths = new String[paths != null ? paths.length + 1 : 1];
		newPaths[0] = "com.installshield.beans.editors";
		if (paths != null) {
			System.arraycopy(paths, 0, newPaths, 1, paths.length);
		}
		PropertyEditorManager.setEditorSearchPath(newPaths);
		// String[] properties get StringArrayEditor by explicit registration rather than through
		// the search path.
		PropertyEditorManager.registerEditor((new String[0]).getClass(),
			stringArrayEditorClass != null ? stringArrayEditorClass
					: (stringArrayEditorClass = classForName("com.installshield.beans.editors.StringArrayEditor")));
	}

	/**
	* Constructs a <code>BeanEditor</code> object. This constructor does not
	* set up extended properties support for the bean.
	*/
	public BeanEditor() {
		this(null);
	}

	/**
	* Constructs a <code>BeanEditor</code> object and specifies an extended
	* properties manager to use. Passing in a <code>null</code> value
	* will not support extended properties for beans.
	*
	* @param epm Sets the extended properties manager to use. An
	* <code>ExtendedPropertiesManager</code> object, or <code>null</code> if
	* this class should not support extended properties for beans.
	*/
	public BeanEditor(ExtendedPropertiesManager epm) {
		bean = null;
		beanInfo = null;
		titlePropertyName = null;
		defaultTitle = "Bean Editor";
		beanEditorListeners = new Vector();
		propertyListeners = new Vector();
		this.epm = epm;
	}

	/**
	* Adds a listener for any changes that are made to the bean or beans
	* handled by this bean editor.
	*
	* @param listener The listener to add. It must implement the
	* <code>BeanEditorListener</code> interface.
	*/
	public void addBeanEditorListener(BeanEditorListener listener) {
		beanEditorListeners.addElement(listener);
	}

	/**
	* Adds a new instance of the extended properties type registered for the
	* specified key to the extended properties of the bean.
	*
	* @param key The key for a set of extended properties.
	*/
	public void addExtendedProperties(Object key)
			throws ExtendedPropertiesNotSupported, BeanEditorException,
			NoSuchExtendedPropertiesException {
		// Checks run in order: no manager, then a bean that is not extendible, then an
		// unregistered key. Each throws before the bean's dictionary is touched.
		verifyEpm();
		if (!(bean instanceof PropertiesExtendible)) {
			throw new ExtendedPropertiesNotSupported();
		}
		// Throws NoSuchExtendedPropertiesException when no type is registered for the key.
		Class extendedPropertiesBeanClass = epm.getExtendedPropertiesType(
				bean.getClass(), key);
		// An existing entry under the same key is replaced. Instantiation failures surface as code
		// 109 with only the message kept. The change event fires only after a successful put.
		try {
			((PropertiesExtendible) bean).getExtendedProperties().put(key,
					extendedPropertiesBeanClass.newInstance());
			fireBeanChangedEvent();
		} catch (Exception e) {
			throw new BeanEditorException(
					109, e
							.getMessage());
		}
	}

	/**
	* Adds a listener to be notified whenever any properties of the target
	* bean change.
	*
	* @param listener The property change listener to add. It must implement the
	* <code>PropertyChangeListener</code> interface.
	*/
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		propertyListeners.addElement(listener);
	}

	/**
	 * Turns the checked ClassNotFoundException into an unchecked Error, so the static initializer
	 * and the lazy field caches need no handler. A missing class fails the caller with
	 * NoClassDefFoundError.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	* Gets the keys for all extended properties installed for the bean.
	*
	* @exception ExtendedPropertiesNotSupported If this bean editor has no
	* extended properties manager, an exception is thrown.
	*
	* @return An enumeration of keys for extended properties
	* installed for the bean.
	*/
	public Enumeration extendedPropertiesKeys()
			throws ExtendedPropertiesNotSupported {
		verifyEpm();
		// Needs a target bean, since its class selects the keys.
		return epm.extendedPropertiesKeys(bean.getClass());
	}

	/**
	* Fire a bean changed event to all BeanEditorListener objects
	*/
	public void fireBeanChangedEvent() {
		// Listeners run synchronously in the order added. One that throws stops delivery to the
		// rest.
		BeanEditorEvent evt = new BeanEditorEvent(this,
				1);
		Enumeration listenerList = beanEditorListeners.elements();
		while (listenerList.hasMoreElements()) {
			BeanEditorListener listener = (BeanEditorListener) listenerList
					.nextElement();
			listener.beanChanged(evt);
		}
	}

	/**
	* Returns the target bean for this <code>BeanEditor</code> object.
	*
	* @return The bean.
	*/
	public Object getBean() {
		return bean;
	}

	/**
	* Returns the bean information object that describes the bean. This object
	* contains information about the properties, methods, and events of this
	* bean.
	*
	* @return A <code>BeanInfo</code> object.
	*/
	public BeanInfo getBeanInfo() {
		return beanInfo;
	}

	/**
	* Gets the display name for the specified class, or a substring of the
	* class name if the specified class contains no descriptor.
	*
	* @param beanClass The class to use.
	* @return The display name for the specified class.
	*/
	public static String getClassDisplayName(Class beanClass) {
		try {
			FeatureDescriptor beanDesc = ISIntrospector
					.getBeanInfo(beanClass).getBeanDescriptor();
			if (beanDesc != null) {
				return beanDesc.getDisplayName();
			}
		} catch (Exception e) {
		}
		// Drops the package and dot: a class named "com.example.Foo" without a descriptor yields "Foo".
		// Introspection errors are swallowed and also land here.
		return beanClass.getName().substring(beanClass.getName()
				.lastIndexOf('.') + 1);
	}

	/**
	* Gets the bean object associated with the extended properties definition
	* of the specified key.
	*
	* @param key The key for a set of extended properties.
	*
	* @exception ExtendedPropertiesNotSupported If the bean does not support
	* extended properties, or if no bean is stored for the key and this bean
	* editor was initialized without an extended properties manager, an
	* exception is thrown.
	*
	* @exception NoSuchExtendedPropertiesException If the bean has no
	* extended properties for the specified key, an exception is thrown.
	*
	* @return The bean object for the set of extended properties that match
	* the specified key.
	*/
	public Object getExtendedPropertiesBean(Object key)
			throws NoSuchExtendedPropertiesException,
			ExtendedPropertiesNotSupported {
		if (!(bean instanceof PropertiesExtendible)) {
			throw new ExtendedPropertiesNotSupported();
		}
		Dictionary beanDictionary = ((PropertiesExtendible) bean)
				.getExtendedProperties();
		if (beanDictionary == null) {
			throw new ExtendedPropertiesNotSupported(
					"object returned null value for extended properties");
		}
		Object extendedPropertiesBean = beanDictionary.get(key);
		// A registered key with nothing stored returns null. An unregistered key throws from the
		// manager, and with no manager ExtendedPropertiesNotSupported is thrown.
		if (extendedPropertiesBean == null) {
			verifyEpm();
			// throws if no extended properties type is registered for the key
			epm.getExtendedPropertiesType(bean
					.getClass(), key);
		}
		return extendedPropertiesBean;
	}

	/**
	* Gets the bean information object for the set of extended properties
	* that match the specified key.
	*
	* @param key The key for a set of extended properties.
	*
	* @exception ExtendedPropertiesNotSupported If this bean editor was
	* initialized without an extended properties manager, an exception is
	* thrown.
	*
	* @exception NoSuchExtendedPropertiesException If the bean has no
	* extended properties for the specified key, an exception is thrown.
	*
	* @return Bean information for the bean defined for the set of extended
	* properties that match the specified key.
	*/
	public BeanInfo getExtendedPropertiesBeanInfo(Object key)
			throws ExtendedPropertiesNotSupported,
			NoSuchExtendedPropertiesException, BeanEditorException {
		verifyEpm();
		Class extendedPropertiesBeanClass = epm.getExtendedPropertiesType(bean
				.getClass(), key);
		try {
			return ISIntrospector
					.getBeanInfo(extendedPropertiesBeanClass,
							objectClass != null ? objectClass
									: (objectClass = classForName("java.lang.Object")));
		} catch (IntrospectionException e) {
			throw new BeanEditorException(
					101, e.getMessage());
		}
	}

	/**
	* Gets the extended properties manager associated with this bean editor.
	*
	* @return The extended properties manager (<code>EPM</code> object)
	* associated with this bean editor or <code>null</code> if the bean does
	* not have one.
	*/
	public ExtendedPropertiesManager getExtendedPropertiesManager()
			throws ExtendedPropertiesNotSupported {
		return epm;
	}

	/**
	 * Exact, case-sensitive name match. The first match wins, and null is returned when none
	 * matches.
	 */
	private static PropertyDescriptor getPropertyDescriptor(BeanInfo bi,
			String propName) {
		PropertyDescriptor[] descriptors = bi.getPropertyDescriptors();
		int i = 0;
		do {
			if (i >= descriptors.length) {
				break;
			}
			if (descriptors[i].getName().equals(propName)) {
				return descriptors[i];
			}
			i++;
		} while (true);
		return null;
	}

	/**
	* Gets the property editor for the specified property. If no editor can
	* be found, a <code>StringEditor</code> is returned.
	*
	* @param bi The bean information object that has information about the
	* property.
	* @param propName The name of the property to use.
	* @return The property editor for the specified property.
	*/
	public static PropertyEditor getPropertyEditor(BeanInfo bi,
			String propName) {
		return getPropertyEditor(bi, propName, null);
	}

	/**
	* Gets the property editor for the specified property. This method is
	* similar to <code>getPropertyEditor(BeanInfo, String)</code>, except that
	* you can specify a default editor to be used if the editor for the
	* specified property cannot be determined from the
	* <code>PropertyEditorManager.findEditor()</code> method.
	*
	* @param bi The bean information object that has information about the
	* property.
	* @param propName The name of the property to use.
	* @param defaultEditor The default editor to use.
	* @return The property editor for the specified property.
	*/
	public static PropertyEditor getPropertyEditor(BeanInfo bi,
			String propName, PropertyEditor defaultEditor) {
		return getPropertyEditor(getPropertyDescriptor(bi, propName),
				defaultEditor);
	}

	/**
	* Gets the property editor for the described property.
	*
	* @param descriptor The property descriptor for the specified property.
	* @param defaultEditor The editor to return if no editor is found.
	* @return The property editor for the specified property.
	*/
	public static PropertyEditor getPropertyEditor(
			PropertyDescriptor descriptor, PropertyEditor defaultEditor) {
		// A null descriptor, for example from an unknown property name, gives null even when a
		// default editor was supplied.
		if (descriptor == null) {
			return null;
		}
		// Precedence: the descriptor's own editor class, then PropertyEditorManager (searching the
		// package added in the static block first), then defaultEditor, then StringEditor.
		Class pec = descriptor.getPropertyEditorClass();
		PropertyEditor pe = null;
		if (pec == null) {
			pe = PropertyEditorManager.findEditor(descriptor.getPropertyType());
			if (pe == null) {
				if (defaultEditor != null) {
					pe = defaultEditor;
				} else {
					pe = new StringEditor();
				}
			}
		} else {
			// If the declared editor class cannot be instantiated, null is returned. The default
			// editor is not used in that case.
			try {
				pe = (PropertyEditor) pec.newInstance();
			} catch (Throwable e) {
				pe = null;
			}
		}
		// Copies the descriptor's attribute values into extended editors before returning them.
		if (pe instanceof ExtendedPropertyEditor) {
			initializeExtendedPropertyEditor((ExtendedPropertyEditor) pe,
					descriptor);
		}
		return pe;
	}

	/**
	* Gets the value of the specified property and returns the value as a
	* generic object.
	*
	* @param bi The bean information object that has information about the
	* property.
	* @param propName The name of the property to use.
	* @exception BeanEditorException If an error occurs, an exception is
	* thrown.
	* @return The value of the specified property, returned as a generic
	* object.
	*/
	public static Object getPropertyValue(Object bean, BeanInfo bi,
			String propName) throws BeanEditorException {
		PropertyDescriptor pd = getPropertyDescriptor(bi, propName);
		if (pd == null) {
			throw new BeanEditorException(
					106, propName);
		}
		return getPropertyValue(bean, pd);
	}

	/**
	* Gets the value of the specified property and returns the value as a
	* generic object.
	*
	* @param pd The property descriptor for the specified property.
	* @exception BeanEditorException If an error occurs, an exception is
	* thrown.
	* @return The value of the specified property, returned as a generic
	* object.
	*/
	public static Object getPropertyValue(Object bean,
			PropertyDescriptor pd) throws BeanEditorException {
		// Error codes used in this class: 101 introspection, 102 access, 104 the accessor itself
		// threw, 106 unknown property, 107 no write method, 108 no read method, 109 instantiation.
		// Only the message is kept, never the cause.
		Method readMethod = pd.getReadMethod();
		if (readMethod == null) {
			throw new BeanEditorException(
					108, pd
							.getName());
		}
		try {
			return readMethod.invoke(bean);
		} catch (IllegalAccessException e) {
			throw new BeanEditorException(
					102, e.getMessage());
		} catch (InvocationTargetException e) {
			throw new BeanEditorException(
					104, e
							.getMessage());
		}
	}

	/**
	* Gets a string representation of the specified property value.
	*
	* @param value The property value.
	* @param descriptor The property descriptor for the property.
	* @return A string representation of the value of the specified property.
	*/
	public static String getPropertyValueDisplayName(Object value,
			PropertyDescriptor descriptor) {
		// A null value shows as an empty string. With no editor available, the value's toString()
		// is used.
		if (value == null) {
			return "";
		}
		PropertyEditor propertyEditor = getPropertyEditor(descriptor, null);
		if (propertyEditor != null) {
			if (propertyEditor instanceof ExtendedPropertyEditor) {
				initializeExtendedPropertyEditor(
						(ExtendedPropertyEditor) propertyEditor, descriptor);
			}
			propertyEditor.setValue(value);
			return propertyEditor.getAsText();
		}
		return value.toString();
	}

	private static void initializeExtendedPropertyEditor(
			ExtendedPropertyEditor editor, PropertyDescriptor descriptor) {
		String[] attributeNames = editor.getExtendedAttributeNames();
		if (attributeNames == null) {
			return;
		}
		// Only attributes with a non-null value on the descriptor are set. The others keep the
		// editor's own values.
		for (int i = 0; i < attributeNames.length; i++) {
			Object value = descriptor.getValue(attributeNames[i]);
			if (value != null) {
				editor.setExtendedAttributeValue(attributeNames[i], value);
			}
		}
	}

	/**
	* Indicates whether extended properties are supported.
	*
	* @return A boolean value that is <code>true</code> if this bean editor
	* supports extended properties and <code>false</code> otherwise.
	*/
	public boolean isExtendedPropertiesSupported() {
		if (epm == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	* Indicates whether the specified property can be edited (and changed).
	*
	* @param bi The object representing the bean that includes the property
	* in question.
	* @param propName The name of the property to check.
	*
	* @return A boolean value that is <code>true</code> if the property can be
	* edited and <code>false</code> if it cannot be edited.
	*/
	public static boolean isPropertyEditable(BeanInfo bi, String propName) {
		PropertyDescriptor pd = getPropertyDescriptor(bi, propName);
		if (pd != null) {
			return isPropertyEditable(pd);
		} else {
			return false;
		}
	}

	/**
	* Indicates whether the specified property can be edited (and changed).
	*
	* @param pd An object that describes the property in question.
	*
	* @return A boolean value that is <code>true</code> if the property can be
	* edited and <code>false</code> if it cannot be edited.
	*/
	public static boolean isPropertyEditable(PropertyDescriptor pd) {
		return pd.getWriteMethod() == null ? false : true;
	}

	/**
	 * Property change event received - the property specified by the sender
	 * has changed value.
	 * @param evt The event.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		// The size is re-read on each pass, so listeners added during delivery are also called.
		int i = 0;
		do {
			if (i >= propertyListeners.size()) {
				return;
			}
			PropertyChangeListener listener = (PropertyChangeListener) propertyListeners
					.elementAt(i);
			listener.propertyChange(evt);
			i++;
		} while (true);
	}

	/**
	* Removes the specified bean editor listener from this bean editor.
	*
	* @param listener The listener to remove. It must implement the
	* <code>BeanEditorListener</code> interface.
	*/
	public void removeBeanEditorListener(BeanEditorListener listener) {
		beanEditorListeners.removeElement(listener);
	}

	/**
	* Removes the specified set of extended properties from the bean.
	*
	* @param key Specifies the key for the extended properties.
	* @exception ExtendedPropertiesNotSupported If the bean does not
	* support extended properties, an exception is thrown.
	*/
	public void removeExtendedProperties(Object key)
			throws ExtendedPropertiesNotSupported {
		if (bean instanceof PropertiesExtendible) {
			Dictionary beanDictionary = ((PropertiesExtendible) bean)
					.getExtendedProperties();
			Object removedBean = beanDictionary.remove(key);
			// The event fires only if an entry was actually removed.
			if (removedBean != null) {
				fireBeanChangedEvent();
			}
		} else {
			throw new ExtendedPropertiesNotSupported();
		}
	}

	/**
	* Removes the specified property change listener.
	*
	* @param listener The property change listener to remove. It must
	* implement the <code>PropertyChangeListener</code> interface.
	*/
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		propertyListeners.removeElement(listener);
	}

	/**
	* Sets the target bean for this <code>BeanEditor</code> object. <code>BeanInfo</code>
	* information for this bean is obtained using introspection.
	*
	* @param bean The target bean.
	* @exception BeanEditorException If an error occurs, an exception is
	* thrown.
	*/
	public void setBean(Object bean) throws BeanEditorException {
		setBean(bean, null);
	}

	/**
	* Sets the target bean for this <code>BeanEditor</code>.
	*
	* @param bean The target bean.
	* @param bi The <code>BeanInfo</code> associated with this bean.
	* If this object is <code>null</code>, its value will be obtained using
	* introspection.
	* @exception BeanEditorException If an error occurs, an exception
	* is thrown.
	*/
	public void setBean(Object bean, BeanInfo beanInfo)
			throws BeanEditorException {
		// Both fields are assigned before introspection. If introspection fails, the new bean
		// stays set with a null beanInfo and no change event fires.
		this.bean = bean;
		this.beanInfo = beanInfo;
		// A null bean keeps the given beanInfo as is, possibly null.
		if (bean != null && beanInfo == null) {
			try {
				this.beanInfo = ISIntrospector
						.getBeanInfo(bean.getClass(),
								objectClass != null ? objectClass
										: (objectClass = classForName("java.lang.Object")));
			} catch (IntrospectionException e) {
				throw new BeanEditorException(
						101,
						e.getMessage());
			}
		}
		fireBeanChangedEvent();
	}

	/**
	* Sets the value of a property for the specified bean.
	*
	* @param bean The bean with the property whose value will be set.
	* @param bi The bean information object that has information about the
	* property.
	* @param propName The name of the property to set
	* @param value The value to set for the property. This value can be
	* of any data type.
	*
	* @return A property change event that can be delivered to the change
	* listeners of the property.
	*
	* @exception BeanEditorException If an error occurs, an exception is
	* thrown.
	*/
	public static PropertyChangeEvent setPropertyValue(Object bean,
			BeanInfo bi, String propName, Object value)
			throws BeanEditorException {
		PropertyDescriptor descriptor = getPropertyDescriptor(bi, propName);
		if (descriptor == null) {
			throw new BeanEditorException(
					106, propName);
		}
		return setPropertyValue(bean, descriptor, value);
	}

	/**
	* Sets the value of a property for the specified bean.
	*
	* @param bean The bean with the property whose value will be set.
	* @param pd An object that describes the property to set.
	* @param value The value to set for the property. This value can be
	* of any data type.
	*
	* @return A property change event that can be delivered to the change
	* listeners of the property.
	*
	* @exception BeanEditorException If an error occurs, an exception is
	* thrown.
	*/
	public static PropertyChangeEvent setPropertyValue(Object bean,
			PropertyDescriptor pd, Object value) throws BeanEditorException {
		Method writeMethod = pd.getWriteMethod();
		if (writeMethod == null) {
			throw new BeanEditorException(
					107, pd
							.getName());
		}
		try {
			// The old value is read before the write. An unreadable property yields null as the
			// old value.
			Object oldValue = null;
			try {
				oldValue = getPropertyValue(bean, pd);
			} catch (BeanEditorException bee) {
				oldValue = null;
			}
			writeMethod.invoke(bean, new Object[] { value});
			// The event's source is the BeanEditor Class object, not an instance or the bean. The
			// event is returned for the caller to deliver, and nothing is fired here.
			return new PropertyChangeEvent(
					beanEditorClass != null ? beanEditorClass
							: (beanEditorClass = classForName("com.installshield.beans.BeanEditor")),
					pd.getName(), oldValue, value);
		} catch (IllegalAccessException e) {
			throw new BeanEditorException(
					102, e.getMessage());
		} catch (InvocationTargetException e) {
			throw new BeanEditorException(
					104, e
							.getMessage());
		}
	}

	/**
	 * Guard used before any call on epm.
	 */
	private void verifyEpm() throws ExtendedPropertiesNotSupported {
		if (epm == null) {
			throw new ExtendedPropertiesNotSupported();
		} else {
			return;
		}
	}
}
