/*
 * Checks the rules beneath the core jobs. These are how delta kinds combine within one session,
 * how unparsable text falls back to defaults, and how listeners are added and removed. They also
 * cover what a repeated startUpdate does and which documents and types are refused. The file
 * reuses the load and book helpers of ModelJobsTest, and BadModel supplies a meta-model whose one
 * type breaks the naming rule.
 */
package com.cyderex.mf.core;

import static com.cyderex.mf.core.ModelJobsTest.book;
import static com.cyderex.mf.core.ModelJobsTest.load;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cyderex.mf.core.TestModel.IBook;
import com.cyderex.mf.core.TestModel.IChapter;
import com.cyderex.mf.core.TestModel.ITitled;
import com.google.common.collect.ImmutableList;
import com.google.common.io.CharSource;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.dom4j.DocumentFactory;
import org.junit.Test;

/**
 * The rules that the core jobs rest on: delta kinds, defaults, listeners, sessions and refusals.
 */
public class ModelRulesTest {

	/** A meta-model whose only type breaks the 'I' naming rule. */
	public interface Bad extends IModelElement {}

	/**
	 * Serves both refusal tests: its document factory is foreign to TestModel, and its only type,
	 * Bad, lacks the leading I.
	 */
	enum BadModel implements IMetaModel {
		INSTANCE;

		public String getId() {
			return "bad";
		}

		public Iterable<Class<? extends IModelElement>> getPublicTypes() {
			return ImmutableList.of(Bad.class);
		}

		public Iterable<? extends IModelNamespace> getNamespaces() {
			return Collections.emptyList();
		}
	}

	/**
	 * The listener is attached only around endUpdate, so it sees that call's event alone; null
	 * means nothing was delivered.
	 */
	private static ModelChangedEvent endUpdate(IModelDocument doc) {
		List<ModelChangedEvent> events = new ArrayList<>();
		IModelChangedListener listener = events::add;
		doc.addModelChangedListener(listener);
		doc.endUpdate();
		doc.removeModelChangedListener(listener);
		return events.isEmpty() ? null : events.get(0);
	}

	@Test
	public void deltaKindsCombineWithinASession() throws Exception {
		IModelDocument doc = load(TestModel.XML);
		IBook book = book(doc);
		IModelUpdateSession session = doc.startUpdate();
		IChapter added = session.create(IChapter.class);
		// The chapter is added and then removed in the same session, so it ends with the NOOP
		// kind.
		session.addChild(added, book, null);
		session.remove(added);
		IChapter moved = book.getChapter();
		// Removing 'One' and adding it back with a null sibling puts it last, which gives
		// REORDERED; 'Two' then becomes the first chapter.
		session.remove(moved);
		session.addChild(moved, book, null);
		IChapter movedChanged = book.getChapter();
		session.remove(movedChanged);
		session.addChild(movedChanged, book, null);
		// Two sets on the same property keep the value from before the session, so the old value
		// is 'Two' and not '2'.
		session.setProperty(movedChanged, ITitled.Title.class, "2");
		session.setProperty(movedChanged, ITitled.Title.class, "3");
		ModelChangedEvent event = endUpdate(doc);
		assertEquals(IModelElementDelta.NOOP, event.getDelta(added).getKinds());
		assertEquals(IModelElementDelta.REORDERED, event.getDelta(moved).getKinds());
		assertEquals(IModelElementDelta.REORDERED | IModelElementDelta.CHANGED,
				event.getDelta(movedChanged).getKinds());
		assertEquals("Two", event.getDelta(movedChanged).getOldPropertyValue(ITitled.Title.class));
		assertEquals("3", movedChanged.getTitle());
		// This delta is built directly: the old value recorded before the reorder, here '3', is
		// kept by reordered.
		ModelElementDelta changedThenReordered = new ModelElementDelta(movedChanged);
		changedThenReordered.aboutToChangeProperty(ITitled.Title.class);
		changedThenReordered.reordered(book);
		assertEquals("3", changedThenReordered.getOldPropertyValue(ITitled.Title.class));
	}

	@Test
	public void defaultsStandForTextThatDoesNotParse() throws Exception {
		// Each unparsable attribute yields its annotated default: '2x' gives 3, 'abc' gives 9.5
		// and 'bogus' gives DRAFT.
		IBook book = book(load("<Book edition='2x' price='abc' published='TRUE' status='bogus'/>"));
		assertEquals(3, book.getEdition());
		assertEquals(new BigDecimal("9.5"), book.getPrice());
		assertTrue(book.isPublished());
		assertEquals(IBook.Status.DRAFT, book.getStatus());
	}

	@Test
	public void aListenerAddedTwiceIsToldOnceAndARemovedOneNotAtAll() throws Exception {
		IModelDocument doc = load(TestModel.XML);
		List<ModelChangedEvent> once = new ArrayList<>();
		List<ModelChangedEvent> removed = new ArrayList<>();
		IModelChangedListener onceListener = once::add;
		IModelChangedListener removedListener = removed::add;
		doc.addModelChangedListener(onceListener);
		// The second add of the same listener is ignored.
		doc.addModelChangedListener(onceListener);
		doc.addModelChangedListener(removedListener);
		doc.removeModelChangedListener(removedListener);
		doc.startUpdate();
		book(doc).setTitle("Emma");
		doc.endUpdate();
		assertEquals(1, once.size());
		assertTrue(removed.isEmpty());
	}

	@Test
	public void startUpdateDropsThePendingDeltasOfTheSessionItReplaces() throws Exception {
		IModelDocument doc = load(TestModel.XML);
		doc.startUpdate();
		book(doc).setTitle("Emma");
		// Starting a new session while one is open drops the first session's deltas, so endUpdate
		// delivers no event, yet the title change stays in the document.
		doc.startUpdate();
		assertEquals(null, endUpdate(doc));
		assertEquals("Emma", book(doc).getTitle());
	}

	@Test
	public void newDocumentRefusesADocumentFromAnotherFactory() {
		try {
			// A plain dom4j document, not made by the model's factory, is refused.
			new ModelReader().newDocument(DocumentFactory.getInstance().createDocument(), TestModel.INSTANCE);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		try {
			// A document from another meta-model's factory is refused as well, with this exact
			// message.
			new ModelReader().newDocument(Models.getXmlDocumentFactory(BadModel.INSTANCE).createDocument(),
					TestModel.INSTANCE);
			fail();
		} catch (IllegalArgumentException expected) {
			assertEquals("document factories don't match", expected.getMessage());
		}
	}

	@Test
	public void aTypeWhoseNameDoesNotStartWithIIsRefused() {
		try {
			// The type is refused because the simple name Bad does not begin with 'I'; the
			// IllegalArgumentException arrives wrapped in a RuntimeException.
			new ModelReader().newDocument(Bad.class, BadModel.INSTANCE);
			fail();
		} catch (RuntimeException expected) {
			assertTrue(expected.getCause() instanceof IllegalArgumentException);
		}
	}

	@Test
	public void anExternalEntityInTheInputIsNotRead() throws Exception {
		// Creates a temporary file with known content, removed when the JVM exits.
		File secret = File.createTempFile("secret", ".txt");
		secret.deleteOnExit();
		Files.write(secret.toPath(), "SECRET".getBytes(StandardCharsets.UTF_8));
		// The DOCTYPE declares an entity pointing at that file, and the chapter text uses it;
		// loading must not pull in the file's text.
		String xml = "<!DOCTYPE Book [<!ENTITY ext SYSTEM '" + secret.toURI() + "'>]>"
				+ "<Book><Chapter>&ext;</Chapter></Book>";
		IModelDocument doc = new ModelReader().loadDocumentFromReader(CharSource.wrap(xml), TestModel.INSTANCE);
		assertFalse(book(doc).getChapter().getText().contains("SECRET"));
	}
}
