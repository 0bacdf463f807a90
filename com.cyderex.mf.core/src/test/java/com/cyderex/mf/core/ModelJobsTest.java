/*
 * Exercises each job of the core model library end to end against the TestModel meta-model and its
 * sample XML. The jobs are loading, creating documents, typed reads with defaults, navigation,
 * custom methods, edits through setters and update sessions, change events, filtered writing,
 * detached copies, references and the helper functions. The static helpers load, book and xml are
 * shared with ModelRulesTest through static imports. Each test loads a document of its own, so no
 * state passes between tests.
 */
package com.cyderex.mf.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cyderex.commons.base.WordFormat;
import com.cyderex.mf.core.TestModel.IBook;
import com.cyderex.mf.core.TestModel.IChapter;
import com.cyderex.mf.core.TestModel.ICover;
import com.cyderex.mf.core.TestModel.IExtra;
import com.cyderex.mf.core.TestModel.ITitled;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.io.ByteSource;
import com.google.common.io.CharSink;
import com.google.common.io.CharSource;

import java.io.StringWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.dom4j.Element;
import org.dom4j.QName;
import org.dom4j.VisitorSupport;
import org.junit.Test;

/**
 * One test for each job of the core library, through its public entry points.
 */
public class ModelJobsTest {

	/**
	 * Parses the string with a default reader bound to TestModel, so every element comes back as
	 * one of its public types.
	 */
	static IModelDocument load(String xml) throws Exception {
		return new ModelReader().loadDocumentFromReader(CharSource.wrap(xml), TestModel.INSTANCE);
	}

	/**
	 * The cast holds only for XML whose root is Book; any other root type throws
	 * ClassCastException here.
	 */
	static IBook book(IModelDocument doc) {
		return (IBook) doc.getRootElement();
	}

	/**
	 * Serialises the whole document into a string so tests can check the output by substring.
	 */
	static String xml(IModelDocument doc) throws Exception {
		StringWriter out = new StringWriter();
		doc.toXml(out, null, null);
		return out.toString();
	}

	@Test
	public void loadsFromBytesAndCharactersAfterThePreVisitor() throws Exception {
		// Collects names across both loads below, since one reader and its visitor serve both.
		final List<String> visited = new ArrayList<>();
		ModelReader reader = new ModelReader(new VisitorSupport() {
			@Override
			public void visit(Element elem) {
				visited.add(elem.getName());
				// Appends '!' to every element's title, starting from an empty string where none
				// is set. The asserted 'Dune!' and 'One!' show that the typed getters read the
				// document after this visitor has run.
				elem.addAttribute("title", elem.attributeValue("title", "") + "!");
			}
		});
		IModelDocument fromBytes = reader.loadDocument(
				ByteSource.wrap(TestModel.XML.getBytes(StandardCharsets.UTF_8)), TestModel.INSTANCE);
		IModelDocument fromChars = reader.loadDocumentFromReader(CharSource.wrap(TestModel.XML),
				TestModel.INSTANCE);
		assertEquals("Dune!", book(fromBytes).getTitle());
		assertEquals("One!", book(fromChars).getChapter().getTitle());
		// Each load visits five elements (Book, two Chapters, x-extra and x:Cover), so two loads
		// give 10.
		assertEquals(10, visited.size());
		assertSame(TestModel.INSTANCE, fromBytes.getMetaModel());
	}

	@Test
	public void makesANewDocumentForARootType() throws Exception {
		IModelDocument doc = new ModelReader().newDocument(IBook.class, TestModel.INSTANCE);
		assertTrue(doc.getRootElement() instanceof IBook);
		// A fresh document holds only the root, written as an empty Book element.
		assertTrue(xml(doc).contains("<Book/>"));
	}

	@Test
	public void readsTypedPropertiesAndTheirDefaults() throws Exception {
		IBook book = book(load(TestModel.XML));
		assertEquals("Dune", book.getTitle());
		assertEquals(2, book.getEdition());
		// BigDecimal.equals also compares scale, so the expected value must keep the two decimals
		// of '12.50'.
		assertEquals(new BigDecimal("12.50"), book.getPrice());
		assertFalse(book.isPublished());
		assertEquals(120, book.getMaxLength());
		// The attribute text 'inReview' maps onto the constant IN_REVIEW.
		assertEquals(IBook.Status.IN_REVIEW, book.getStatus());
		assertEquals("en", book.getLanguage());
		// With no attributes, each getter falls back to its annotated default; title has no
		// default annotation and reads as an empty string.
		IBook empty = book(load("<Book/>"));
		assertEquals("", empty.getTitle());
		assertEquals(3, empty.getEdition());
		assertEquals(new BigDecimal("9.5"), empty.getPrice());
		assertTrue(empty.isPublished());
		assertEquals(80, empty.getMaxLength());
		assertEquals(IBook.Status.DRAFT, empty.getStatus());
	}

	@Test
	public void navigatesElementsListsAndGenericTypes() throws Exception {
		IBook book = book(load(TestModel.XML));
		List<IChapter> chapters = book.getChapterList();
		assertEquals(2, chapters.size());
		// getChapter returns the first of the matching children.
		assertSame(chapters.get(0), book.getChapter());
		assertEquals("Two", book.getSecondTitle());
		assertSame(chapters.get(1), book.selectSingle("Chapter[@title='Two']"));
		// Three ways of listing children give the same list: by XPath, by public type and by
		// element name.
		assertEquals(chapters, book.select("Chapter"));
		assertEquals(chapters, book.children(IChapter.class));
		assertEquals(chapters, book.children(QName.get("Chapter")));
		// The @XPath filter drops 'One', leaving only the second chapter.
		assertEquals(chapters.subList(1, 2), book.getLaterChapters());
		assertSame(book, chapters.get(1).getParentElement());
		// The root has no parent element.
		assertNull(book.getParentElement());
		assertEquals("first", chapters.get(0).getText());
		// The x prefix resolves in XPath because the meta-model declares the namespace it names.
		assertEquals("en", book.valueOf("@x:lang"));
		// x-extra has no type of its own; the name test in IsExtra makes it an IExtra.
		IModelElement extra = book.selectSingle("x-extra");
		assertTrue(extra instanceof IExtra);
		assertEquals(IExtra.class, extra.getPublicType());
		ICover cover = book.getCover();
		assertEquals(ICover.class, cover.getPublicType());
		assertSame(cover, book.selectSingle("x:Cover"));
		// getChapters has no binding the library resolves, unlike getChapterList, so the call must
		// fail with NoSuchMethodException.
		try {
			book.getChapters();
			fail();
		} catch (Exception expected) {
			assertTrue(expected instanceof NoSuchMethodException);
		}
	}

	@Test
	public void runsCustomMethodsNowOrDeferred() throws Exception {
		IBook book = book(load(TestModel.XML));
		assertEquals(2, book.chapterCount());
		// The Callable is made while two chapters exist but counts when it is called, so after one
		// more chapter is added it yields 3.
		Callable<Integer> count = book.chapterCountCallable();
		// This edit works without an open update session.
		book.addChapter(book.getDocument().create(IChapter.class));
		assertEquals(Integer.valueOf(3), count.call());
	}

	@Test
	public void editsThroughSettersAndTheSession() throws Exception {
		IModelDocument doc = load(TestModel.XML);
		IBook book = book(doc);
		ICover oldCover = book.getCover();
		// Setter calls and session calls made between startUpdate and endUpdate act on the same
		// document.
		IModelUpdateSession session = doc.startUpdate();
		book.setTitle("Emma");
		book.setEdition(7);
		book.setStatus(IBook.Status.PUBLISHED);
		book.setCover(doc.create(ICover.class));
		// Deleting the first chapter makes 'Two' the chapter that getChapter returns, so the next
		// addChild inserts before 'Two'.
		book.getChapter().delete();
		IChapter added = session.create(IChapter.class);
		// The third argument is the sibling to insert before: 'Zero' becomes first and 'Two'
		// second, as the asserts below check.
		session.addChild(added, book, book.getChapter());
		session.setProperty(added, ITitled.Title.class, "Zero");
		// The text has leading and doubled spaces; the later check shows that the element gains
		// xml:space='preserve', so the spacing survives.
		session.setText(added, " a  b ");
		session.remove(book.selectSingle("x-extra"));
		doc.endUpdate();
		assertEquals("Emma", book.getTitle());
		assertEquals(7, book.getEdition());
		assertEquals(IBook.Status.PUBLISHED, book.getStatus());
		// The enum constant PUBLISHED is written back as 'published'.
		assertTrue(xml(doc).contains("status=\"published\""));
		// setCover replaces the old cover rather than adding a second one.
		assertEquals(1, book.children(ICover.class).size());
		assertFalse(book.getCover() == oldCover);
		assertEquals("Zero", book.getChapter().getTitle());
		assertEquals(" a  b ", added.getText());
		assertEquals("preserve", added.valueOf("@xml:space"));
		assertEquals("Two", book.getChapterList().get(1).getTitle());
		assertNull(book.selectSingle("x-extra"));
	}

	@Test
	public void deliversOneEventWithTheDeltasAtEndUpdate() throws Exception {
		IModelDocument doc = load(TestModel.XML);
		IBook book = book(doc);
		List<ModelChangedEvent> events = new ArrayList<>();
		// The listener stays registered for the rest of the test, so any later endUpdate would add
		// to the same list.
		doc.addModelChangedListener(events::add);
		IModelUpdateSession session = doc.startUpdate();
		IChapter first = book.getChapter();
		IChapter second = book.getChapterList().get(1);
		book.setTitle("Emma");
		// Session values are text, even for an integer property.
		session.setProperty(book, IBook.MaxLength.class, "5");
		session.setProperty(book, IBook.Lang.class, "it");
		IChapter added = doc.create(IChapter.class);
		book.addChapter(added);
		first.delete();
		session.setText(second, "text");
		// Nothing is delivered while the session is open.
		assertTrue(events.isEmpty());
		doc.endUpdate();
		assertEquals(1, events.size());
		ModelChangedEvent event = events.get(0);
		assertSame(doc, event.getSource());
		// The event names every touched element once: the book, the added and the removed
		// chapters, and the chapter whose text changed.
		assertEquals(ImmutableSet.of(book, added, first, second), ImmutableSet.copyOf(event.getElements()));
		IModelElementDelta bookDelta = event.getDelta(book);
		assertEquals(IModelElementDelta.CHANGED, bookDelta.getKinds());
		// The title set through a setter and the two properties set through the session all land
		// in the same delta.
		assertEquals(ImmutableSet.of(ITitled.Title.class, IBook.MaxLength.class, IBook.Lang.class),
				bookDelta.getChangedProperties());
		assertEquals("Dune", bookDelta.getOldPropertyValue(ITitled.Title.class));
		// Old values come back as attribute text, here '120' rather than an integer.
		assertEquals("120", bookDelta.getOldPropertyValue(IBook.MaxLength.class));
		assertEquals("en", bookDelta.getOldPropertyValue(IBook.Lang.class));
		assertFalse(bookDelta.isTextChanged());
		assertEquals(IModelElementDelta.ADDED, event.getDelta(added).getKinds());
		assertEquals(IModelElementDelta.REMOVED, event.getDelta(first).getKinds());
		// A removed element's delta keeps the parent it was taken from.
		assertSame(book, event.getDelta(first).getOldParentElement());
		assertTrue(event.getDelta(second).isTextChanged());
		// hasKind is true when any of the listed kinds applies; second is only CHANGED and still
		// passes.
		assertTrue(event.getDelta(second).hasKind(IModelElementDelta.ADDED, IModelElementDelta.CHANGED));
		// A second endUpdate with no session open delivers no further event.
		doc.endUpdate();
		assertEquals(1, events.size());
	}

	@Test
	public void writesXmlThroughElementAndAttributeFilters() throws Exception {
		final StringWriter out = new StringWriter();
		// Chapter elements and every price attribute are left out of the output, while the rest,
		// such as the prefixed x:Cover, is written.
		new ModelWriter.Builder()
				.elementPredicate(elem -> !elem.getName().equals("Chapter"))
				.attributePredicate(attr -> !attr.getName().equals("price"))
				.build().write(load(TestModel.XML), new CharSink() {
					@Override
					public Writer openStream() {
						// The sink always hands out the same StringWriter. Closing a StringWriter
						// has no effect, so its text stays readable after write.
						return out;
					}
				});
		String xml = out.toString();
		assertTrue(xml, xml.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"));
		assertTrue(xml, xml.contains("title=\"Dune\""));
		assertTrue(xml, xml.contains("<x:Cover/>"));
		assertFalse(xml, xml.contains("<Chapter"));
		assertFalse(xml, xml.contains("price"));
	}

	@Test
	public void editsOnADetachedCopyLeaveTheOriginalAlone() throws Exception {
		IBook book = book(load(TestModel.XML));
		// The copy lives in a new document of its own.
		IBook copy = (IBook) book.createDetachedCopy();
		assertFalse(copy.getDocument() == book.getDocument());
		assertEquals("Dune", copy.getTitle());
		// Edits on the copy, made without a session, leave the original's title and both of its
		// chapters in place.
		copy.setTitle("Emma");
		copy.getChapter().delete();
		assertEquals("Emma", copy.getTitle());
		assertEquals(1, copy.getChapterList().size());
		assertEquals("Dune", book.getTitle());
		assertEquals(2, book.getChapterList().size());
	}

	@Test
	public void resolvesReferences() throws Exception {
		IModelDocument doc = load(TestModel.XML);
		IBook book = book(doc);
		IChapter second = book.getChapterList().get(1);
		// The path counts same-named siblings from 1, so the second chapter is Chapter[2].
		assertEquals("/Book/Chapter[2]", Models.getUniqueXmlPath(second));
		assertSame(second, doc.getByReference(Models.getUniqueXmlPath(second)));
		assertSame(book, doc.getByReference(Models.getUniqueXmlPath(book)));
		// The main attribute holds that same path, and the typed getter resolves it to the
		// element.
		assertSame(second, book.getMainChapter());
		// A path with no matching element gives null rather than an error, and so does a missing
		// main attribute.
		assertNull(doc.getByReference("/Book/Chapter[3]"));
		assertNull(book(load("<Book/>")).getMainChapter());
	}

	@Test
	public void utilities() throws Exception {
		IBook book = book(load(TestModel.XML));
		// Only IBook and IChapter extend ITitled; ICover and IExtra do not.
		assertEquals(ImmutableSet.of(IBook.class, IChapter.class),
				ImmutableSet.copyOf(Models.getPublicTypesExtending(ITitled.class, TestModel.INSTANCE)));
		// UPPER_UNDERSCORE takes its text from @WordFormatText, while LOWER_CAMEL is built from
		// the interface name.
		assertEquals("MAX_LEN", Models.toString(IBook.MaxLength.class, WordFormat.UPPER_UNDERSCORE));
		assertEquals("maxLength", Models.toString(IBook.MaxLength.class, WordFormat.LOWER_CAMEL));
		// IChapter declares no properties itself, so only the Title inherited from ITitled is
		// found.
		assertEquals(ImmutableSet.of(ITitled.Title.class),
				ImmutableSet.copyOf(Models.getProperties(IChapter.class)));
		assertTrue(Models.getProperties(IBook.class).containsAll(ImmutableSet.of(ITitled.Title.class,
				IBook.Status.class, IBook.Lang.class)));
		assertEquals(IBook.class, ModelFunctions.publicTypeFunction().apply(book));
		assertEquals("Dune", ModelFunctions.stringProperty(ITitled.Title.class).apply(book));
		// '*' returns all four children; filtering by IChapter keeps the two chapters in their
		// order.
		List<IModelElement> children = book.select("*");
		assertEquals(book.getChapterList(),
				Lists.newArrayList(Iterables.filter(children, ModelPredicates.isPublicType(IChapter.class))));
		// isPublicType matches the element's public type exactly, so a supertype such as ITitled
		// does not match.
		assertFalse(ModelPredicates.isPublicType(ITitled.class).apply(book));
	}
}
