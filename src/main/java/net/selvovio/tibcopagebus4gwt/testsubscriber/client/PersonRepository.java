/*
 * Bean pairing a name with a collection of persons. toString prints the name line and then one
 * line per person, or only the name line when the collection is null or empty.
 */
package net.selvovio.tibcopagebus4gwt.testsubscriber.client;

import java.util.Collection;

/**
 * 
 * The message that PageBusSubscriber publishes: a named collection of persons.
 * 
 */
public class PersonRepository {
	private String name;
	private Collection<Person> persons;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public Collection<Person> getPersons() { return persons; }
	public void setPersons(Collection<Person> persons) { this.persons = persons; }

	public String toString() {
		String text = "PersonRepository name=" + name;
		if (persons != null) {
			for (Person person : persons) {
				text += "\n" + person;
			}
		}
		return text;
	}
}
