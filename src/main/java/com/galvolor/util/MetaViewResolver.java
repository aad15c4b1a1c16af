/*
 * An XmlViewResolver that, when the servlet context arrives, copies each supplied classpath
 * resource into the web application's WEB-INF/classes directory before running the inherited
 * resolver setup. At shutdown it deletes WEB-INF/classes/META-INF. The context is kept in a field
 * because the shutdown hook needs it to find that directory.
 */
package com.galvolor.util;

import java.io.File;
import java.io.IOException;

import javax.annotation.PreDestroy;
import javax.servlet.ServletContext;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.web.servlet.view.XmlViewResolver;

public class MetaViewResolver extends XmlViewResolver {

    private static final Log LOG = LogFactory.getLog(MetaViewResolver.class);

    private final Resource[] jstlLocations;
    private ServletContext servletContext;

    public MetaViewResolver(Resource... jstlLocations) {
        this.jstlLocations = jstlLocations;
    }

    @Override
    protected void initServletContext(ServletContext servletContext) {
        LOG.info("MetaViewResolver...");
        this.servletContext = servletContext;
        File meta = FileUtils
                .getFile(servletContext.getRealPath("/WEB-INF/classes/"));
        for (Resource location : jstlLocations) {
            LOG.info(location);
            // Missing resources and any Resource that is not a classpath resource are skipped;
            // only the name logged above records them.
            if (location.exists() && location instanceof ClassPathResource) {
                ClassPathResource classPathResource = (ClassPathResource) location;
                try {
                    File dest = FileUtils.getFile(meta,
                            classPathResource.getPath());
                    // A target name with no extension is treated as a directory and emptied:
                    // "META-INF/tags" is deleted and recreated empty, while "META-INF/x.tld"
                    // receives the resource's bytes.
                    if ("".equals(FilenameUtils.getExtension(dest.getName()))) {
                        FileUtils.deleteDirectory(dest);
                        dest.mkdirs();
                    } else {
                        FileUtils.copyInputStreamToFile(
                                location.getInputStream(), dest);
                    }
                } catch (IOException e) {
                    LOG.error(e.getMessage(), e);
                }
            }
        }
        // Runs after the copies, so the inherited setup sees the copied files.
        super.initServletContext(servletContext);
    }

    @PreDestroy
    public void preDestroy() {
        File meta = FileUtils
                .getFile(servletContext.getRealPath("/WEB-INF/classes/META-INF/"));
        if (meta.exists()) {
            try {
                FileUtils.forceDelete(meta);
            } catch (IOException e) {
                LOG.error(e.getMessage(), e);
            }
        }
    }
}
