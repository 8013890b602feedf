/*
 * The constructor fills only the id and the two times of a new entity; a stored entity gets its
 * values back through the plain setters. Nothing checks the fields, and any of them may be
 * replaced at any time.
 */
package com.telvizo.genepanel.entities;

import java.util.Date;
import java.util.Properties;
import java.util.Random;

/**
 * A stored entity: an id made of its class name, the time and random digits; its name, owner,
 * create and modified times, and its parameters.
 */
public abstract class AbstractGPREntity {

	/**
	 * One generator shared by every entity; java.util.Random may be used from several threads.
	 */
	private static final Random RANDOM = new Random();

	private String id;
	private String name;
	private Date createTime;
	private Date lastModifiedTime;
	private String ownerID;
	private int entityType;
	private Properties paramMap = new Properties();

	protected AbstractGPREntity() {
		// A subclass Foo made at millisecond 1234 with random number 42 gets the id
		// Foo1234000000042, because %09d pads the random part to nine digits.
		id = getClass().getSimpleName() + System.currentTimeMillis() + String.format("%09d", RANDOM.nextInt(1000000000));
		createTime = new Date();
		// Both fields hold the same Date object until setLastModifiedTime replaces one of them.
		lastModifiedTime = createTime;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getLastModifiedTime() {
		return lastModifiedTime;
	}

	public void setLastModifiedTime(Date lastModifiedTime) {
		this.lastModifiedTime = lastModifiedTime;
	}

	public String getOwnerID() {
		return ownerID;
	}

	public void setOwnerID(String ownerID) {
		this.ownerID = ownerID;
	}

	public int getEntityType() {
		return entityType;
	}

	public void setEntityType(int entityType) {
		this.entityType = entityType;
	}

	public Properties getParamMap() {
		return paramMap;
	}

	public void setParamMap(Properties paramMap) {
		this.paramMap = paramMap;
	}

	@Override
	public String toString() {
		return name;
	}
}
