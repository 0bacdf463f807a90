/*
 * Defines a small meta-model the way a caller would write one. It has annotated interfaces for
 * Book, Chapter, Cover and the generic Extra, one namespace, property marker types with defaults,
 * and a sample XML that uses each of them. ModelJobsTest and ModelRulesTest load documents against
 * INSTANCE and assert on the typed getters declared here.
 */
package com.cyderex.mf.core;

import com.cyderex.commons.base.WordFormat;
import com.cyderex.commons.base.annotations.WordFormatText;
import com.cyderex.mf.core.annotations.CustomMethod;
import com.cyderex.mf.core.annotations.DefaultBigDecimalValue;
import com.cyderex.mf.core.annotations.DefaultBooleanValue;
import com.cyderex.mf.core.annotations.DefaultEnumValue;
import com.cyderex.mf.core.annotations.DefaultIntegerValue;
import com.cyderex.mf.core.annotations.GenericType;
import com.cyderex.mf.core.annotations.Namespace;
import com.cyderex.mf.core.annotations.Property;
import com.cyderex.mf.core.annotations.XPath;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;

import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.Callable;

import org.dom4j.Element;

/**
 * A small meta-model, as a caller would write it.
 */
public enum TestModel implements IMetaModel {

	INSTANCE;

	/**
	 * Carries one attribute per Book property, a namespaced lang attribute and Cover element, a
	 * path reference in main, and an x-extra element with no type of its own.
	 */
	public static final String XML = "<Book xmlns:x='urn:x' title='Dune' edition='2' price='12.50'"
			+ " published='false' maxLength='120' status='inReview' x:lang='en' main='/Book/Chapter[2]'>"
			+ "<Chapter title='One'>first</Chapter><Chapter title='Two'/><x-extra/><x:Cover/></Book>";

	public enum Ns implements IModelNamespace {
		X;

		/**
		 * The prefix and URI match the xmlns:x declaration in XML, which lets x:lang and x:Cover
		 * resolve.
		 */
		public String getPrefix() {
			return "x";
		}

		public String getUri() {
			return "urn:x";
		}
	}

	public interface ITitled extends IModelElement {
		/**
		 * Shared by IBook and IChapter, and the only property IChapter has.
		 */
		interface Title extends IModelProperty {}

		String getTitle();

		void setTitle(String title);
	}

	public interface IBook extends ITitled {
		@DefaultIntegerValue(3)
		interface Edition extends IModelProperty {}

		@DefaultBigDecimalValue("9.5")
		interface Price extends IModelProperty {}

		@DefaultBooleanValue(true)
		interface Published extends IModelProperty {}

		/**
		 * The annotation renames only the UPPER_UNDERSCORE form; the attribute is still read as
		 * maxLength.
		 */
		@DefaultIntegerValue(80)
		@WordFormatText(format = WordFormat.UPPER_UNDERSCORE, value = "MAX_LEN")
		interface MaxLength extends IModelProperty {}

		@Namespace(Ns.class)
		interface Lang extends IModelProperty {}

		interface Main extends IModelProperty {}

		/**
		 * An enum property: its constants are the allowed values and DRAFT is the default, while
		 * attribute text such as 'inReview' maps to IN_REVIEW.
		 */
		enum Status implements IModelProperty {
			@DefaultEnumValue
			DRAFT, IN_REVIEW, PUBLISHED
		}

		int getEdition();

		void setEdition(int edition);

		BigDecimal getPrice();

		boolean isPublished();

		int getMaxLength();

		Status getStatus();

		void setStatus(Status status);

		@Property(Lang.class)
		String getLanguage();

		/**
		 * Main holds an XML path, which resolves to the chapter it points at, or to null.
		 */
		@Property(Main.class)
		IChapter getMainChapter();

		List<IChapter> getChapterList();

		/**
		 * The tests expect this getter to fail with NoSuchMethodException.
		 */
		List<IChapter> getChapters();

		@XPath("Chapter[@title != 'One']")
		List<IChapter> getLaterChapters();

		IChapter getChapter();

		@XPath("Chapter[2]/@title")
		String getSecondTitle();

		@XPath("x:Cover")
		ICover getCover();

		void setCover(ICover cover);

		void addChapter(IChapter chapter);

		/**
		 * Runs the static method of the same name in BookMethods, passing the book.
		 */
		@CustomMethod(BookMethods.class)
		int chapterCount();

		/**
		 * The Callable version defers the count until it is called.
		 */
		@CustomMethod(BookMethods.class)
		Callable<Integer> chapterCountCallable();
	}

	public interface IChapter extends ITitled {
		void delete();
	}

	@Namespace(Ns.class)
	public interface ICover extends IModelElement {}

	/**
	 * Elements are matched by the IsExtra predicate rather than by name and become IExtra.
	 */
	@GenericType(IsExtra.class)
	public interface IExtra extends IModelElement {}

	public static final class IsExtra implements Predicate<Element> {
		public boolean apply(Element elem) {
			// Matches any element whose name starts with 'x-'.
			return elem.getName().startsWith("x-");
		}
	}

	public static final class BookMethods {
		public static int chapterCount(IBook book) {
			return book.getChapterList().size();
		}
	}

	public String getId() {
		return "test";
	}

	public Iterable<Class<? extends IModelElement>> getPublicTypes() {
		// These four types make up the model; ITitled is a shared supertype, not a public type.
		return ImmutableList.of(IBook.class, IChapter.class, ICover.class, IExtra.class);
	}

	public Iterable<? extends IModelNamespace> getNamespaces() {
		return ImmutableList.of(Ns.X);
	}
}
