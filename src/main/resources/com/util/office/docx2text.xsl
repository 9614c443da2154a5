<?xml version="1.0" encoding="UTF-8"?>
<!-- word/document.xml of a .docx to plain text: one line per paragraph, ended with CR LF. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
	xmlns:w="http://schemas.openxmlformats.org/wordprocessingml/2006/main">
	<xsl:output method="text" encoding="UTF-8"/>

	<xsl:template match="w:p"><xsl:apply-templates/><xsl:text>&#13;&#10;</xsl:text></xsl:template>
	<xsl:template match="w:t"><xsl:value-of select="."/></xsl:template>
	<xsl:template match="w:r/w:tab"><xsl:text>&#9;</xsl:text></xsl:template>
	<xsl:template match="w:r/w:br"><xsl:text>&#13;&#10;</xsl:text></xsl:template>
	<xsl:template match="text()"/>
</xsl:stylesheet>
