// Stand-in for the RongCloud chat service's Conversation model (not the real library): only the
// conversation type names used to build conversation URIs.
package io.rong.imlib.model;

public class Conversation {
	public enum ConversationType {
		/**
		 * Only PRIVATE; RongCloud's enum has more, such as GROUP.
		 */
		PRIVATE("private");

		private final String name;

		ConversationType(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}
}
