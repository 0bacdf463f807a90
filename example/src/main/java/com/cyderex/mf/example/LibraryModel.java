/*
 * Declares the library meta-model as an enum with a single INSTANCE. ILibrary and IBook are the
 * element types and carry the accessors the examples call. Their nested interfaces and the Status
 * enum name the properties of each element. getPublicTypes lists both element types, getId returns
 * "library", and no namespaces are declared. CoreExample and UiExample pass INSTANCE to
 * ModelReader when they load library.xml.
 */
package com.cyderex.mf.example;

import com.cyderex.mf.core.IMetaModel;
import com.cyderex.mf.core.IModelElement;
import com.cyderex.mf.core.IModelNamespace;
import com.cyderex.mf.core.IModelProperty;
import com.cyderex.mf.core.annotations.DefaultEnumValue;
import com.cyderex.mf.core.annotations.DefaultIntegerValue;
import com.google.common.collect.ImmutableList;

import java.util.Collections;
import java.util.List;

/**
 * The examples' meta-model: a library, with a status and a list of books.
 */
public enum LibraryModel implements IMetaModel {

	INSTANCE;

	public interface ILibrary extends IModelElement {
		interface Name extends IModelProperty {}

		/**
		 * Open has no accessor; UiExample reaches it only by binding a checkbox to this property
		 * class.
		 */
		interface Open extends IModelProperty {}

		enum Status implements IModelProperty {
			/**
			 * The annotation marks ACTIVE as the default among the three constants.
			 */
			@DefaultEnumValue
			ACTIVE, UNDER_REPAIR, CLOSED
		}

		String getName();

		void setName(String name);

		Status getStatus();

		List<IBook> getBookList();

		void addBook(IBook book);
	}

	public interface IBook extends IModelElement {
		interface Title extends IModelProperty {}

		/**
		 * The default for Year is 0, and the book that CoreExample creates never sets a year.
		 */
		@DefaultIntegerValue(0)
		interface Year extends IModelProperty {}

		String getTitle();

		void setTitle(String title);

		int getYear();
	}

	public String getId() {
		return "library";
	}

	public Iterable<Class<? extends IModelElement>> getPublicTypes() {
		return ImmutableList.of(ILibrary.class, IBook.class);
	}

	public Iterable<? extends IModelNamespace> getNamespaces() {
		return Collections.emptyList();
	}
}
