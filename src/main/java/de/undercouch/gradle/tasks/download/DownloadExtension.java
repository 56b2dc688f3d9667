/*
 * Lets a Gradle build script configure and run a download at once. configure applies the closure
 * to a fresh DownloadAction, executes it against the project, and rethrows any IOException as an
 * IllegalStateException.
 */
package de.undercouch.gradle.tasks.download;

import groovy.lang.Closure;

import java.io.IOException;

import org.gradle.api.Project;
import org.gradle.util.Configurable;
import org.gradle.util.ConfigureUtil;

public class DownloadExtension implements Configurable<DownloadExtension> {
	private Project project;

	public DownloadExtension(Project project) {
		this.project = project;
	}

	@Override
	public DownloadExtension configure(Closure cl) {
		DownloadAction da = (DownloadAction)ConfigureUtil.configure(cl, new DownloadAction());
		try {
			da.execute(project);
		} catch (IOException e) {
			throw new IllegalStateException("Could not download file", e);
		}
		return this;
	}
}
