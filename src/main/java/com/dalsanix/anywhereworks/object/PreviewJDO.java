/*
 * Carries link-preview details for a URL (title, description, image and favicon addresses, file
 * name, type and source), mapped from JSON keys that differ from the field names, plus image
 * dimensions. It only stores and returns values, and Serializable lets whole instances be written
 * with Java serialization.
 */
package com.dalsanix.anywhereworks.object;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PreviewJDO implements Serializable {

    @JsonProperty("title")    String Title = "";
    @JsonProperty("baseUri")    String BaseUri  = "";
    @JsonProperty("desc")    String Description = "";
    @JsonProperty("fileName")    String FileName = "";
    @JsonProperty("imageUrl")    String Image = "";
    @JsonProperty("urlType")    String Type = "";
    @JsonProperty("url")    String Url = "";
    @JsonProperty("source")    String Source = "";
    @JsonProperty("iconSrc")    String FaviconImage = "";

    int ImageHeight = 0;
    int ImageWidth  = 0;

    public String getBaseUri() {
        return BaseUri;
    }

    public String getDescription() {
        return Description;
    }

    public String getFaviconImage() {
        return FaviconImage;
    }

    public String getFileName() {
        return FileName;
    }

    public String getImage() {
        return Image;
    }

    public int getImageHeight() {
        return ImageHeight;
    }

    public int getImageWidth() {
        return ImageWidth;
    }

    public String getSource() {
        return Source;
    }

    public String getTitle() {
        return Title;
    }

    public String getType() {
        return Type;
    }

    public String getUrl() {
        return Url;
    }

    public void setBaseUri(String baseUri) {
        BaseUri = baseUri;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public void setFaviconImage(String faviconImage) {
        FaviconImage = faviconImage;
    }

    public void setFileName(String fileName) {
        FileName = fileName;
    }

    public void setImage(String image) {
        Image = image;
    }

    public void setImageHeight(int imageHeight) {
        ImageHeight = imageHeight;
    }

    public void setImageWidth(int imageWidth) {
        ImageWidth = imageWidth;
    }

    public void setSource(String source) {
        Source = source;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public void setType(String type) {
        Type = type;
    }

    public void setUrl(String url) {
        Url = url;
    }
}
