{
"pikachu":["santaluneforest"],
"bulbasaur":["lumiosecity"],
"charmander":["lumiosecity"],
"tauros":["route12"],
"lapras":["route12"]
}
