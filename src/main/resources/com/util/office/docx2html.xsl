<?xml version="1.0" encoding="UTF-8"?>
<!-- word/document.xml of a .docx to HTML: paragraphs, line breaks and tables. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
	xmlns:w="http://schemas.openxmlformats.org/wordprocessingml/2006/main"
	exclude-result-prefixes="w">
	<xsl:output method="html" encoding="UTF-8"/>

	<xsl:template match="/w:document">
		<html><head><title></title></head><body><xsl:apply-templates/></body></html>
	</xsl:template>
	<xsl:template match="w:p"><p><xsl:apply-templates/></p></xsl:template>
	<xsl:template match="w:tbl"><table border="1"><xsl:apply-templates/></table></xsl:template>
	<xsl:template match="w:tr"><tr><xsl:apply-templates/></tr></xsl:template>
	<xsl:template match="w:tc"><td><xsl:apply-templates/></td></xsl:template>
	<xsl:template match="w:t"><xsl:value-of select="."/></xsl:template>
	<xsl:template match="w:r/w:br"><br/></xsl:template>
	<xsl:template match="text()"/>
</xsl:stylesheet>
