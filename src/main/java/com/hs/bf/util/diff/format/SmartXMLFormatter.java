package com.hs.bf.util.diff.format;

import com.hs.bf.util.diff.XDiffConstants;
import org.pageseeder.diffx.config.DiffXConfig;
import org.pageseeder.diffx.event.AttributeEvent;
import org.pageseeder.diffx.event.DiffXEvent;
import org.pageseeder.diffx.event.OpenElementEvent;
import org.pageseeder.diffx.event.impl.CharEvent;
import org.pageseeder.diffx.event.impl.CharactersEventBase;
import org.pageseeder.diffx.event.impl.SpaceEvent;
import org.pageseeder.diffx.format.XMLDiffXFormatter;
import org.pageseeder.diffx.sequence.PrefixMapping;
import org.pageseeder.xmlwriter.XMLWriterNSImpl;
import org.pageseeder.xmlwriter.XMLWriter;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Enumeration;

/**
 * A formatter used to highlight the data insertions or deletions.
 * 
 */
public final class SmartXMLFormatter implements XMLDiffXFormatter {

  /** <code>false</code> to disable debug features <code>(default=false)</code>. */
  private static final boolean DEBUG = false;

  /** The XML writer. */
  private final XMLWriter xml;

  /** The diff configuration. */
  private DiffXConfig config = new DiffXConfig();

  /**
   * <code>true</code> to write the XML Declaration at start <code>(default=true)</code>.
   */
  private transient boolean writeXMLDeclaration = true;

  // Constructors --------------------------------------------------------------------------------

  /**
   * Creates a text formatter writing to the standard output.
   * 
   * @throws IOException
   * 
   * @see PrintWriter
   * @see java.lang.System#out
   */
  public SmartXMLFormatter() throws IOException {
    this(new PrintWriter(System.out));
  }

  /**
   * Creates a text formatter using the provided writer.
   * 
   * @param w
   *        The writer to use.
   * 
   * @exception IOException
   *            If the writer throws one.
   */
  public SmartXMLFormatter(Writer w) throws IOException {
    // A namespace-aware writer is needed so the prefix mappings below can be declared.
    this.xml = new XMLWriterNSImpl(w, DEBUG);
    // The XML declaration is written here, before any event reaches the formatter.
    this.xml.xmlDecl();
    // These mappings bind the "xdf" and "del" prefixes used in the qualified names written below
    // to the XDiff namespaces.
    this.xml.setPrefixMapping(XDiffConstants.BASE_NS, "xdf");
    this.xml.setPrefixMapping(XDiffConstants.DELETE_NS, "del");
  }

  // Implemented methods -------------------------------------------------------------------------

  /**
   * @see org.pageseeder.diffx.format.XMLDiffXFormatter#format(org.pageseeder.diffx.event.DiffXEvent)
   */
  public void format(DiffXEvent e) throws IOException {
    e.toXML(this.xml);
    // When whitespace is ignored but not preserved, a single space follows each text event so
    // adjacent words stay apart. Words "a" and "b" come out as "a b ".
    if (e instanceof CharactersEventBase) {
      if (this.config.isIgnoreWhiteSpace() && !this.config.isPreserveWhiteSpace()) {
        this.xml.writeXML(" ");
      }
    }
    this.xml.flush();
  }

  // XMLFormatter methods ------------------------------------------------------------------------

  /**
   * @see org.pageseeder.diffx.format.XMLDiffXFormatter#insert(org.pageseeder.diffx.event.DiffXEvent)
   */
  public void insert(DiffXEvent e) throws IOException {
    // The xdf:insert="true" attribute must follow toXML directly, while the start tag is still
    // open to attributes.
    if (e instanceof OpenElementEvent) {
      e.toXML(this.xml);
      xml.attribute(XDiffConstants.BASE_NS_INSERT_PREFIX, "true");
    } else if (e == SpaceEvent.NEW_LINE) {
      e.toXML(this.xml);
    } else if (e instanceof CharactersEventBase) {
      // Text is wrapped in an xdf:insert element. The trailing space follows the same whitespace
      // rule as in format.
      this.xml.openElement(XDiffConstants.BASE_NS_INSERT_PREFIX, false);
      e.toXML(this.xml);
      this.xml.closeElement();
      if (this.config.isIgnoreWhiteSpace() && !this.config.isPreserveWhiteSpace()) {
        this.xml.writeXML(" ");
      }
    } else if (e instanceof AttributeEvent) {
      // do not add insert flag to attribute event.
      e.toXML(this.xml);
    } else if (e instanceof CharEvent) {
      // Single characters are wrapped too, but get no trailing space.
      this.xml.openElement(XDiffConstants.BASE_NS_INSERT_PREFIX, false);
      e.toXML(this.xml);
      this.xml.closeElement();
    } else {
      // do not add insert flag to ChildrenEvent and CloseElementEvent.
      e.toXML(this.xml);
    }
    // Every event is flushed at once, so output is complete up to the last event handled.
    this.xml.flush();
  }

  /**
   * @see org.pageseeder.diffx.format.XMLDiffXFormatter#delete(org.pageseeder.diffx.event.DiffXEvent)
   */
  public void delete(DiffXEvent e) throws IOException {
    // The xdf:delete="true" attribute must follow toXML directly, while the start tag is still
    // open.
    if (e instanceof OpenElementEvent) {
      e.toXML(this.xml);
      xml.attribute(XDiffConstants.BASE_NS_DELETE_PREFIX, "true");
    } else if (e == SpaceEvent.NEW_LINE) {
      e.toXML(this.xml);

    } else if (e instanceof CharactersEventBase) {
      // Deleted text is wrapped in an xdf:delete element, with the same trailing-space rule as
      // inserts.
      this.xml.openElement(XDiffConstants.BASE_NS_DELETE_PREFIX, false);
      e.toXML(this.xml);
      this.xml.closeElement();
      if (this.config.isIgnoreWhiteSpace() && !this.config.isPreserveWhiteSpace()) {
        this.xml.writeXML(" ");
      }
    } else if (e instanceof AttributeEvent) {
      // write the deleted attribute in the delete namespace.
      this.xml.attribute(XDiffConstants.DELETE_NS_PERFIX+":"+((AttributeEvent)e).getName(), ((AttributeEvent)e).getValue());
    } else if (e instanceof CharEvent) {
      this.xml.openElement(XDiffConstants.BASE_NS_DELETE_PREFIX, false);
      e.toXML(this.xml);
      this.xml.closeElement();
    } else {
      // do not add delete flag to ChildrenEvent and CloseElementEvent.
      e.toXML(this.xml);
    }
    this.xml.flush();
  }

  // Setter --------------------------------------------------------------------------------------

  /**
   * @see org.pageseeder.diffx.format.DiffXFormatter#setConfig(org.pageseeder.diffx.config.DiffXConfig)
   */
  public void setConfig(DiffXConfig config) {
    // This replaces the default config. The whitespace checks read it on every text event, so a
    // null config makes those events fail.
    this.config = config;
  }

  /**
   * @see org.pageseeder.diffx.format.XMLDiffXFormatter#setWriteXMLDeclaration(boolean)
   */
  public void setWriteXMLDeclaration(boolean show) {
    this.writeXMLDeclaration = show;
  }

  /**
   * Declare a prefix mapping for the specified URI used in an XML document.
   * 
   * Multiple prefix may be defined for the same URI.
   * 
   * @param mapping
   *        The prefix mappings to declare.
   */
  public void declarePrefixMapping(PrefixMapping mapping) {
    // Each URI is declared with the prefix the mapping gives it. The raw enumeration is cast to
    // String.
    Enumeration uris = mapping.getURIs();
    while (uris.hasMoreElements()) {
      String uri = (String) uris.nextElement();
      this.xml.setPrefixMapping(uri, mapping.getPrefix(uri));
    }
  }
}
