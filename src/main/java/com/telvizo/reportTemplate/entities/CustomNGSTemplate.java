package com.telvizo.reportTemplate.entities;

import com.telvizo.genepanel.entities.AbstractGPREntity;

/**
 * A clinical report template: its HTML file lives in the template folder, its settings in the
 * parameter map.
 */
public class CustomNGSTemplate extends AbstractGPREntity {
}
