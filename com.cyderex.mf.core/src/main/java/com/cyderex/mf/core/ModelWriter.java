/*
 * Serialises a model document to a character sink, passing optional element and attribute
 * predicates through to the document's toXml. Instances are configured once through Builder.
 */
package com.cyderex.mf.core;

import com.google.common.base.Predicate;
import com.google.common.io.CharSink;
import com.cyderex.commons.base.io.Closeables2;

import java.io.IOException;
import java.io.Writer;

import org.dom4j.Attribute;
import org.dom4j.Element;

public final class ModelWriter {

    public static final class Builder {
        private Predicate<Element> elemPredicate;
        private Predicate<Attribute> attrPredicate;

        public Builder elementPredicate(Predicate<Element> elemPredicate) {
            this.elemPredicate = elemPredicate;
            return this;
        }
        
        public Builder attributePredicate(Predicate<Attribute> attrPredicate) {
            this.attrPredicate = attrPredicate;
            return this;
        }
        
        /**
         * The writer copies both predicates when it is constructed, so later changes to this
         * builder do not affect it; a predicate that was never set stays null.
         */
        public ModelWriter build() {
            return new ModelWriter(this);
        }

    }
    
    private Predicate<Element> elemPredicate;
    private Predicate<Attribute> attrPredicate;

    private ModelWriter(Builder builder) {
        this.elemPredicate = builder.elemPredicate;
        this.attrPredicate = builder.attrPredicate;
    }
    
    public void write(IModelDocument doc, CharSink out) throws IOException {
        Writer writer = null;
        try {
            // A failed close after serialisation is thrown; the finally block closes the writer
            // quietly when serialisation fails.
            writer = out.openStream();
            // Both predicates are passed as stored, null included.
            doc.toXml(writer, elemPredicate, attrPredicate);
            writer.close();
        } finally {
            Closeables2.closeQuietly(writer);
        }
    }
    
}
