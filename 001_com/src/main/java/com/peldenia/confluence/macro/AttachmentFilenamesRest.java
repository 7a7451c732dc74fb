/*
 * Answers a POST carrying the form field url by turning the URL into a screenshot filename, then
 * that filename into a model name, and returning the name wrapped in a JSON object.
 */
package com.peldenia.confluence.macro;

import com.atlassian.user.EntityException;
import com.solletia.ss.io.save.confluence.AttachmentFilenames;

import javax.ws.rs.FormParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@Path("/attachment-filenames")
public class AttachmentFilenamesRest {
    @POST
    @Path("/model-name-for-url")
    @Produces(MediaType.APPLICATION_JSON)
    public Response modelNameFromUrl(@FormParam("url") String url) throws EntityException {
        String filename = SsMacroUtils.getScreenshotNameFromUrl(url);
        String modelName = AttachmentFilenames.getModelNameForBinaryImage(filename);

        return Response.ok(new OK(modelName)).build();
    }

    /**
     * JSON body of the answer; field access lets JAXB write the private name field without a
     * getter.
     */
    @XmlRootElement(name = "ok")
    @XmlAccessorType(XmlAccessType.FIELD)
    private static class OK {
        @XmlElement
        private String name;

        public OK(String name) {
            this.name = name;
        }
    }
}
